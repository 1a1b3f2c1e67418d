/*
 * Holds per-row state kept as the view's tag: bindView fills it from the current row, and the
 * row's menu listeners read it to know which item and kind they act on.
 */
package com.lorvirel.playerprp.track;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class TrackViewHolder extends ListItemViewHolder {
    long itemId;
    boolean isAlbum;
    boolean isArtist;
    Drawable selectedBackground;
    Drawable normalBackground;
    String albumName;
    String artistName;
    boolean artistUnknown;
    boolean albumUnknown;
    int position;
    Drawable albumMenuBackground;
    Drawable trackMenuBackground;
    AlbumArtLoadTask thumbnailHolder;
    PathArtLoadTask iconHolder;
    Drawable albumPlaceholder;
    Drawable artistPlaceholder;

    TrackViewHolder() {
    }
}
