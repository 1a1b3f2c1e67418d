/*
 * Holds one artwork's metadata: name, artist, a release-date string, lazily created cover,
 * thumbnail and preview lists, and an optional ImageSizeMap for looking up images by size. Callers
 * fill it through setters and add methods, then read values derived from it, such as the release
 * day, the year and a count that prefers an explicit value over the number of covers.
 */
package com.lorvirel.playerprp.artwork.model;

import java.util.ArrayList;
import java.util.List;

public final class Artwork {
    /**
     * One shared mutable instance, so every user of INSTANCE sees the same state; separate objects
     * can still be made with the implicit constructor.
     */
    public static final Artwork INSTANCE = new Artwork();

    private String name;

    private String artistName;
    private String releaseDate;

    private List covers;
    private List thumbnails;
    private List previews;
    private int explicitCount;

    private ImageSizeMap sizes;
    private String source;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setArtistName(String name) {
        this.artistName = name;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setReleaseDate(String date) {
        this.releaseDate = date;
    }

    /**
     * Returns only the text before the first comma, or the whole string when there is no comma, so
     * "A, B" gives "A". Returns null when no release date was set.
     */
    public String getReleaseDay() {
        if (this.releaseDate != null) {
            int comma = this.releaseDate.indexOf(',');
            if (comma != -1) {
                return releaseDate.substring(0, comma);
            } else {
                return this.releaseDate;
            }
        }
        return null;
    }

    /**
     * Takes the first four characters of the release date; a date string shorter than four
     * characters makes substring throw.
     */
    public String getYear() {
        if (this.releaseDate != null) {
            return releaseDate.substring(0, 4);
        }
        return null;
    }

    /**
     * Null until the first addCover, because the list is only created there.
     */
    public List getCovers() {
        return covers;
    }

    public void addCover(Cover cover) {
        if (this.covers == null) {
            this.covers = new ArrayList();
        }
        this.covers.add(cover);
    }

    public List getThumbnails() {
        return thumbnails;
    }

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

    /**
     * A positive explicit count wins; otherwise the number of added covers is returned, or -1 when
     * no cover was ever added. Example: an explicit count of 0 with three covers gives 3.
     */
    public int getCount() {
        if (this.explicitCount > 0) {
            return this.explicitCount;
        }
        if (this.covers != null) {
            return covers.size();
        }
        return -1;
    }

    public void setExplicitCount(int count) {
        this.explicitCount = count;
    }

    public void setSizes(ImageSizeMap map) {
        this.sizes = map;
    }

    /**
     * Returns null both when no size map was set and when the map holds nothing for that size.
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
