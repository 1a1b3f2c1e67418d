package com.lorvirel.playerprp.artwork.model;

/**
 * Only the URL can be read back. Alt text and caption can be set but not read.
 */
public final class Thumbnail {
    private String url;
    private String altText;
    private String caption;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
