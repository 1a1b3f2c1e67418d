package com.lorvirel.playerprp.skin;

/**
 * View ids of a sliding menu row, resolved by name in the skin package.
 */
public final class MenuRowIds {

    public final int iconId;
    public final int headerId;
    public final int textId;
    public final int subheaderId;
    public final int imageId;
    public final int overflowId;

    /**
     * In layout order: icon, viewtitle, action_undo, numberitems, action_icon and ripple.
     */
    public MenuRowIds(int iconId, int headerId, int textId, int subheaderId, int imageId, int overflowId) {
        this.iconId = iconId;
        this.headerId = headerId;
        this.textId = textId;
        this.subheaderId = subheaderId;
        this.imageId = imageId;
        this.overflowId = overflowId;
    }
}
