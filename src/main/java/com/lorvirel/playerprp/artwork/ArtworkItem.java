package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;

/**
 * Holds a bitmap together with the request that produced it; this constructor always leaves path
 * null.
 */
public final class ArtworkItem
{
    public final String path;
    public final Bitmap bitmap;
    public final ArtRequest source;
    public final boolean flagD;
    public final boolean flagE;

    public ArtworkItem(ArtRequest source, Bitmap bitmap, boolean flagD, boolean flagE) {
        this.source = source;
        this.bitmap = bitmap;
        this.flagD = flagD;
        this.flagE = flagE;
        this.path = null;
    }
}
