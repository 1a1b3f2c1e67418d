/*
 * Delivers the result of one grid cell's artwork load, a file and bitmap pair, back to the shared
 * adapter. A result counts only when the adapter still has an activity and its generation equals
 * the request id captured when the request was made. Stale results have their file deleted and
 * their bitmap recycled. Current results store the file, pass the bitmap or the placeholder to
 * onArtLoaded, and clear the slot's loading flag.
 */
package com.lorvirel.playerprp.album;

import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.FileBitmapPair;

final class AlbumArtLoadCallback implements ResultCallback {
    
    final AlbumArtGridAdapter cache;
    
    private final int index;
    
    /**
     * The adapter's generation when the request was made; any later change to generation makes
     * this result stale.
     */
    private final int requestId;
    
    AlbumArtLoadCallback(AlbumArtGridAdapter cache, int index, int requestId) {
        this.cache = cache;
        this.index = index;
        this.requestId = requestId;
    }

    @Override
    public final void onResult(Object object) {
        FileBitmapPair result = (FileBitmapPair) object;
        if (cache.activity == null || requestId != cache.generation) {
            // Stale result: clean up and discard the artwork.
            if (requestId == cache.generation) {
                cache.loading[index] = false;
            }
            if (result != null) {
                if (result.file != null) {
                    try {
                        result.file.delete();
                    } catch (Exception ex) {
                        // Ignore exception
                    }
                }
                if (result.bitmap != null) {
                    result.bitmap.recycle();
                }
            }
            return;
        }
        
        if (result != null) {
            cache.files[index] = result.file;
            AlbumArtGridAdapter.onArtLoaded(cache, index, result.bitmap);
        } else {
            // No artwork: fall back to the placeholder.
            cache.files[index] = null;
            AlbumArtGridAdapter.onArtLoaded(cache, index, cache.placeholder);
        }
        
        // Loading finished.
        cache.loading[index] = false;
        cache.failed[index] = true;
    }
}
