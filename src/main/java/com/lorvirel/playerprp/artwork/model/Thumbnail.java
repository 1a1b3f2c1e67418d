package com.lorvirel.playerprp.artwork.model;

/**
 * Only the content can be read back. Summary and published date can be set but not read.
 */
public final class Thumbnail {
    private String content;
    private String summary;
    private String publishedDate;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }
}
