package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;

/**
 * ArtworkResult for callers that draw the bitmap themselves; the flags mean the same.
 */
public final class AlbumArtResult {
    public final Bitmap bitmap;
    public final boolean needsFetch;
    public final boolean pending;
    public final boolean needsLoad;

    public AlbumArtResult(Bitmap bitmap, boolean needsFetch, boolean pending, boolean needsLoad) {
        this.bitmap = bitmap;
        this.needsFetch = needsFetch;
        this.pending = pending;
        this.needsLoad = needsLoad;
    }
}
