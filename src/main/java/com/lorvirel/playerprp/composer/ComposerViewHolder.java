/*
 * Row state that ComposerAdapter fills in newView and bindView and that row listeners and
 * ArtworkTask read; selected holds the unknown-composer flag.
 */
package com.lorvirel.playerprp.composer;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class ComposerViewHolder extends ListItemViewHolder {
    Drawable selectedBackground;
    Drawable normalBackground;
    String composerName;
    boolean selected;
    ArtworkTask artworkTask;
    Drawable defaultArtwork;
    long composerId;
    int position;
    ComposerViewHolder() {
        super();
    }
}
