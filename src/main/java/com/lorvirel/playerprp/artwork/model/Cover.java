/*
 * Holds one cover's URL, title, description and credit, each null until set; credit can be set but
 * not read back. Artwork collects covers through addCover.
 */
package com.lorvirel.playerprp.artwork.model;

public final class Cover {
    private String url;
    private String title;
    private String description;
    private String credit;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}
