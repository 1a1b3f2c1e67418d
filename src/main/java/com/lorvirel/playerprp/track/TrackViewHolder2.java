/*
 * Per-row cache of views and buffers for the track list; bindView refreshes audioId, position and
 * hasArtist, which the row's popup menu listeners read later.
 */
package com.lorvirel.playerprp.track;

import android.database.CharArrayBuffer;
import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class TrackViewHolder2 extends ListItemViewHolder {
    long audioId;
    int position;
    boolean hasArtist;
    CharArrayBuffer charBuffer;
    char [] charArray;
    Drawable selectedBackground;
    Drawable normalBackground;
}
