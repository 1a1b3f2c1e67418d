package com.lorvirel.playerprp.artwork;

import android.graphics.drawable.Drawable;

/**
 * What ArtworkCache holds for one item: the drawable when art was loaded, else one of three states.
 * needsFetch: nothing was found, so the item's art may be fetched (ArtworkService). pending: a fetch
 * was asked for and has not answered yet. needsLoad: art has appeared and can be loaded now. None of
 * the three with no drawable: the item is known to have no art.
 */
public final class ArtworkResult {
    public final Drawable drawable;
    public final boolean needsFetch;
    public final boolean pending;
    public final boolean needsLoad;

    public ArtworkResult(Drawable drawable, boolean needsFetch, boolean pending, boolean needsLoad) {
        this.drawable = drawable;
        this.needsFetch = needsFetch;
        this.pending = pending;
        this.needsLoad = needsLoad;
    }
}
