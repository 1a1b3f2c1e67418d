/*
 * Per-row view holder: newView fills its views and backgrounds, and bindView records the bound
 * playlist and artwork state that listeners and later binds read.
 */
package com.lorvirel.playerprp.playlist;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvirel.playerprp.ListItemViewHolder;

final class RowHolder extends ListItemViewHolder
{

    ImageView artworkView;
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
