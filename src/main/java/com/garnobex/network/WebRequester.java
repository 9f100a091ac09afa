/*
 * Joins the pairs into a URL-encoded query. For GET the query is appended to the URL; for any
 * other method it is written as the request body. readAnswer then turns the reply into text and
 * disconnects. ContentFetcher also uses readAnswer for its multipart posts.
 */
package com.garnobex.network;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP: the pairs go in the query of a GET and form-encoded in the body of any other method.
 * Returns the answer's text, and throws on a failed connection or an error status.
 */
public class WebRequester {

    public String request(String url, String method, List<NameValuePair> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : params) {
            // The separator goes only between pairs, so an empty list gives an empty query.
            if (query.length() > 0)
                query.append('&');
            query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        boolean get = method.equals("GET");
        // A URL that already contains "?x=1" gets "&b=2" added, and one without a "?" gets "?b=2".
        // With no pairs, the URL is left unchanged.
        if (get && query.length() > 0)
            url += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // Only methods other than GET open an output stream and send the form body, even when that
        // body is empty.
        if (!get) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        return readAnswer(connection);
    }

    static String readAnswer(HttpURLConnection connection) throws IOException {
        try {
            // Any status of 400 or above becomes an IOException that names the status and the URL,
            // so callers never get an error body as text.
            if (connection.getResponseCode() >= 400)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                answer.write(buffer, 0, count);
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
