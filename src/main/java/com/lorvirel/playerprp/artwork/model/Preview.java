package com.lorvirel.playerprp.artwork.model;

/**
 * Preview entry with a name and a title, both null until set.
 */
public final class Preview {
    private String name;
    private String title;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
