package com.lorvirel.playerprp.artwork.model;

/**
 * Preview entry with a URL and a title, both null until set.
 */
public final class Preview {
    private String url;
    private String title;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
