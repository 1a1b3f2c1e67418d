/*
 * Keeps at most one ImageInfo per ImageSize; putImage replaces any earlier image for that size,
 * and getImage returns null for a size that was never put.
 */
package com.lorvirel.playerprp.artwork.model;

import java.util.EnumMap;
import java.util.Set;

public final class ImageSizeMap {
    private EnumMap imagesBySize = new EnumMap(ImageSize.class);

    public ImageInfo getImage(ImageSize size) {
        return (ImageInfo)this.imagesBySize.get(size);
    }

    /**
     * Returns the EnumMap's live key view, which iterates in enum declaration order.
     */
    public Set getSizes() {
        return imagesBySize.keySet();
    }

    public void putImage(ImageSize size, ImageInfo image) {
        this.imagesBySize.put(size, image);
    }
}
