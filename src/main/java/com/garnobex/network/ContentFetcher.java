package com.garnobex.network;

import com.garnobex.cool.AdManager;
import com.garnobex.model.Request;
import com.garnobex.model.RequestParam;

import org.apache.http.NameValuePair;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Talks to the effect server. Like every URL of the app, its two come from fbPlacementIds: [32]
 * is where an effect's details are read by name, [33] where an effect's form is sent, followed by
 * the effect's target.
 */
public class ContentFetcher {
    private static ContentFetcher instance;

    public static ContentFetcher getInstance() {
        if (instance == null)
            instance = new ContentFetcher();
        return instance;
    }

    /**
     * The details of the effect with this name, as the server's JSON text.
     */
    public String fetch(String name) throws IOException {
        return new WebRequester().request(AdManager.getInstance().fbPlacementIds[32] + URLEncoder.encode(name, "UTF-8"),
                "GET", new ArrayList<NameValuePair>());
    }

    /**
     * Sends the form as multipart/form-data, a file part for each file and a text part for each
     * text, and returns the answer's text.
     */
    public String fetch(Request request) throws IOException {
        String boundary = "----" + UUID.randomUUID();
        HttpURLConnection connection = (HttpURLConnection) new URL(AdManager.getInstance().fbPlacementIds[33]
                + URLEncoder.encode(request.getUrl(), "UTF-8")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        for (Map.Entry<String, RequestParam> entry : request.getParams().entrySet()) {
            RequestParam param = entry.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + entry.getKey() + "\"").getBytes("UTF-8"));
            if (param.isFile()) {
                File file = new File(param.getValue());
                out.write(("; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1)
                    out.write(buffer, 0, count);
                in.close();
            } else {
                out.write(("\r\n\r\n" + param.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return WebRequester.readAnswer(connection);
    }
}
