package com.garnobex.model;

import java.util.HashMap;

/**
 * The effect form to send: the effect's target and one parameter per field id.
 */
public class Request {
    private final String url;
    private final HashMap<String, RequestParam> params;

    public Request(String url, HashMap<String, RequestParam> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public HashMap<String, RequestParam> getParams() {
        return params;
    }
}
