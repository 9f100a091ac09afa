package com.garnobex.model;

/**
 * One value of the form: a file, sent as a file part, or a text.
 */
public class RequestParam {
    private final boolean file;
    private final String value;

    private RequestParam(boolean file, String value) {
        this.file = file;
        this.value = value;
    }

    public static RequestParam fromFile(String path) {
        return new RequestParam(true, path);
    }

    public static RequestParam fromText(String text) {
        return new RequestParam(false, text);
    }

    public boolean isFile() {
        return file;
    }

    public String getValue() {
        return value;
    }
}
