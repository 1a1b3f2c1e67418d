/*
 * Caches a grid cell's views together with the composer it currently shows, which background
 * thumbnail loads check before applying their result.
 */
package com.lorvirel.playerprp.composer;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class ComposerViewHolder2 extends ListItemViewHolder {
    String composer;
    Drawable placeholder;
    ThumbnailLoadTask loadTask;
    ComposerMenuClickListener menuListener;

    ComposerViewHolder2() {
    }
}
