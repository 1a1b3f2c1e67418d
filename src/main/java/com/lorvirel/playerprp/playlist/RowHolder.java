package com.lorvirel.playerprp.playlist;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.RowViewHolder;

/**
 * Per-row view cache. boundName is set when binding starts; boundId, position and name are set
 * when it ends.
 */
final class RowHolder extends RowViewHolder
{

    Drawable normalBackground;
    Drawable selectedBackground;
    long boundId;
    int position;
    String name;
    String boundName;
    long songId;
    boolean artworkShown;

    RowHolder()
    {
    }

}
