/*
 * Holds one artwork result: the request it answers, its bitmap, and whether album art and artist
 * art were found. All fields are final, and this constructor sets path to null.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;

public final class ArtworkItem
{
    public final String path;
    public final Bitmap bitmap;
    public final ArtRequest source;
    public final boolean albumArtFound;
    public final boolean artistArtFound;

    public ArtworkItem(ArtRequest source, Bitmap bitmap, boolean albumArtFound, boolean artistArtFound) {
        this.source = source;
        this.bitmap = bitmap;
        this.albumArtFound = albumArtFound;
        this.artistArtFound = artistArtFound;
        this.path = null;
    }
}
