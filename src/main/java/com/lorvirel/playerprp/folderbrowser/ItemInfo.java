package com.lorvirel.playerprp.folderbrowser;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.RowViewHolder;

/**
 * Contains the information for one item in the folder browser.
 */
final class ItemInfo extends RowViewHolder {
    /**
     * Holder for one row; position is the index used when selecting it.
     */
    long id;
    int position;
    String type;
    Drawable albumArt;
    Drawable defaultIcon;
    Drawable folderIcon;
    Drawable playlistIcon;
    boolean hasAlbum;
}
