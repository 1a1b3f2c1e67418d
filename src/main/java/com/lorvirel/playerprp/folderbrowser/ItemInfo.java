package com.lorvirel.playerprp.folderbrowser;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvirel.playerprp.ListItemViewHolder;

/**
 * Contains the information for one item in the folder browser.
 */
final class ItemInfo extends ListItemViewHolder {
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
    /**
     * Whether the row's name is unknown, which leaves search out of its menu.
     */
    boolean hasAlbum;
    long albumId;
    Drawable selectedBackground;
    Drawable background;
    Drawable trackCheckmark;
    Drawable folderCheckmark;
    ImageView playingIcon;
    ImageView menu;
}
