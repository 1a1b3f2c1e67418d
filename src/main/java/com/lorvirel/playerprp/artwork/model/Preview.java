package com.lorvirel.playerprp.artwork.model;

/**
 * Preview entry with a name and a link, both null until set.
 */
public final class Preview {
    private String name;
    private String link;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
