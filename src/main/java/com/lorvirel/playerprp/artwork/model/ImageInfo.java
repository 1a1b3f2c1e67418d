/*
 * Describes one image with plain mutable fields: its ImageSize slot, format, file name, sample
 * size, URL, pixel width and height, and rotation. Strings are null and ints 0 until set, and
 * ImageSizeMap stores these objects per size.
 */
package com.lorvirel.playerprp.artwork.model;

public final class ImageInfo {
    private ImageSize size;
    private String format;
    private String filename;
    private int sampleSize;
    private String url;
    private int width;
    private int height;
    private int rotation;

    public String getFilename() {
        return this.filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSampleSize(int size) {
        this.sampleSize = size;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ImageSize getSize() {
        return this.size;
    }

    public void setSize(ImageSize size) {
        this.size = size;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Puts rotation back to 0, the same value a new object starts with.
     */
    public void clearRotation() {
        this.rotation = 0;
    }
}
