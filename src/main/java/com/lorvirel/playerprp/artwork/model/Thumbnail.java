package com.lorvirel.playerprp.artwork.model;

/**
 * Only the content can be read back. Alt text and caption can be set but not read.
 */
public final class Thumbnail {
    private String content;
    private String altText;
    private String caption;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
