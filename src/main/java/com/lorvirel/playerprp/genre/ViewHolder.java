/*
 * Per-row state for genre list items; GenreListAdapter's bindView rewrites genreId, position, name
 * and selected on each bind, so listeners and ArtLoadTask see the row's current genre.
 */
package com.lorvirel.playerprp.genre;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class ViewHolder extends ListItemViewHolder {
    long genreId;
    ArtLoadTask artTask;
    Drawable selectedBackground;
    Drawable normalBackground;
    int position;
    String name;
    boolean selected;
    Drawable defaultArt;

    ViewHolder() {
    }
}
