/*
 * Per-row view state for the artist list, set by ArtistCursorAdapter and read by the row's menu
 * listeners and by ArtworkLoadTask2. The byte constructor is the package's only way to create one.
 */
package com.lorvirel.playerprp.artist;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class ArtistViewHolder2 extends ListItemViewHolder {
    int position;
    String artistName;
    boolean isUnknownArtist;
    long itemId;
    Drawable selectedBackground;
    Drawable normalBackground;
    Drawable defaultArt;
    ArtworkLoadTask2 loadTask;
    private ArtistViewHolder2() {
        super();
    }
    ArtistViewHolder2(byte unused) {
        this();
    }
}
