/*
 * Delivers a loaded bitmap for one grid cell to the adapter. This happens only if the adapter
 * still has an activity and its generation matches the request id captured at creation; stale
 * bitmaps are recycled instead. Unlike AlbumArtLoadCallback, it leaves the loading flags and files
 * untouched.
 */
package com.lorvirel.playerprp.album;

import android.graphics.Bitmap;

import com.lorvirel.playerprp.ResultCallback;

final class BitmapLoadCallback implements ResultCallback {

    final AlbumArtGridAdapter cache;
    
    private final int index;
    
    private final int requestId;
    
    BitmapLoadCallback(AlbumArtGridAdapter cache, int index, int requestId) {
        this.cache = cache;
        this.index = index;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Object object) {
        Bitmap bitmap = (Bitmap) object;
        if (cache.activity != null && cache.generation == requestId) {
            AlbumArtGridAdapter.onArtLoaded(cache, index, bitmap);
        } else if (bitmap != null) {
            // Stale result: discard the bitmap.
            bitmap.recycle();
        }
    }

}
