/*
 * Per-row state for the album list; bindView fills it so that async art loads and popup menu
 * listeners can act on the album a row currently shows.
 */
package com.lorvirel.playerprp.album;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

/**
 * Album browser view holder.
 */
final class AlbumViewHolder2 extends ListItemViewHolder {
    Drawable selectedBackground;
    Drawable normalBackground;
    int position;
    String album;
    long albumId;
    String artist;
    boolean artistUnknown;
    boolean albumUnknown;
    Drawable defaultArt;
    AlbumArtLoadTask2 artTask;

    AlbumViewHolder2() {
        super();
    }
}
