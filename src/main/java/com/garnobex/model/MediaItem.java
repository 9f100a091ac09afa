package com.garnobex.model;

/**
 * A recent photo: its path and when it was last used ("yyyy-MM-dd HH:mm:ss").
 */
public class MediaItem {
    private String path, lastUsed;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }
}
