/*
 * Holds the per-row state that ArtworkLoadTask uses to fill a genre row's secondary icon.
 */
package com.lorvirel.playerprp.genre;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class ArtViewHolder extends ListItemViewHolder {
    ArtworkLoadTask loadTask;
    /**
     * Holds the genre id this row currently expects art for. A finishing load compares it with its
     * own id before touching the icon.
     */
    long artGenreId;
    Drawable placeholderArt;
    ItemMenuClickListener artInfo;

    ArtViewHolder() {
    }
}
