package com.lorvirel.playerprp.artwork.model;

/**
 * Only the content can be read back. Alt text and published date can be set but not read.
 */
public final class Thumbnail {
    private String content;
    private String altText;
    private String publishedDate;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }
}
