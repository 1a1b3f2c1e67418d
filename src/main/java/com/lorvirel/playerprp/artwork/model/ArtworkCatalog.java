/*
 * Holds a catalog's name, lazily created thumbnail and preview lists and an optional ImageSizeMap,
 * like Artwork but without covers, dates or a count. INSTANCE is one shared mutable object.
 */
package com.lorvirel.playerprp.artwork.model;

import java.util.ArrayList;
import java.util.List;

public final class ArtworkCatalog {
    public static final ArtworkCatalog INSTANCE = new ArtworkCatalog();

    private String name;

    private List thumbnails;
    private List previews;

    private ImageSizeMap sizes;
    private String source;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List getThumbnails() {
        return thumbnails;
    }

    /**
     * Creates the list on the first add, so getThumbnails returns null until then; duplicates are
     * kept.
     */
    public void addThumbnail(Thumbnail thumbnail) {
        if (this.thumbnails == null) {
            this.thumbnails = new ArrayList();
        }
        this.thumbnails.add(thumbnail);
    }

    public List getPreviews() {
        return this.previews;
    }

    public void addPreview(Preview preview) {
        if (this.previews == null) {
            this.previews = new ArrayList();
        }
        this.previews.add(preview);
    }

    public void setSizes(ImageSizeMap map) {
        this.sizes = map;
    }

    /**
     * Returns null when no size map was set or the map has no image for that size.
     */
    public ImageInfo getImage(ImageSize size) {
        if (this.sizes != null) {
            return this.sizes.getImage(size);
        }
        return null;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
