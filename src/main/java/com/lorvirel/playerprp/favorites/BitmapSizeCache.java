package com.lorvirel.playerprp.favorites;

import android.graphics.Bitmap;
import android.support.v4.g.i;

/**
 * Weighs each cached bitmap by its byte count.
 */
final class BitmapSizeCache extends i {
    BitmapSizeCache() {
        super(0x80000);
    }

    @Override
    protected final int c(final Object value) {
        return ((Bitmap) value).getByteCount();
    }
}
