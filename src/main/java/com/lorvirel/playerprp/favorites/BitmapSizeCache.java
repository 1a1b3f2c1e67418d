/*
 * An LRU cache whose capacity, 0x80000 (512 KiB), counts bitmap bytes rather than entries.
 */
package com.lorvirel.playerprp.favorites;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapSizeCache extends LruCache {
    BitmapSizeCache() {
        super(0x80000);
    }

    @Override
    protected final int sizeOf(final Object key, final Object value) {
        return ((Bitmap) value).getByteCount();
    }
}
