package com.garnobex.model;

/**
 * A text field of the effect form; its value is read from the matching EditText when sent.
 */
public class CustomTextItem {
    private String id, title, text, extra;
    private int maxLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
