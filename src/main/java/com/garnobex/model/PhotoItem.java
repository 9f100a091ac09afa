package com.garnobex.model;

/**
 * A photo slot of the effect form: its field id, title, crop ratio text and the chosen file path.
 */
public class PhotoItem {
    private String id, title, ratio, path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
