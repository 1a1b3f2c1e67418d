package com.lorvirel.playerprp.skin;

/**
 * View ids of a one-line list row. A 0 id marks a view the row does not have.
 */
public final class ListItemIds {

    public final int titleId;
    public final int iconId;
    public final int artId;
    public final int menuId;
    public final int checkmarkId;

    /**
     * In layout order: line1, play indicator, icon, menu button and selector.
     */
    public ListItemIds(int titleId, int iconId, int artId, int menuId, int checkmarkId) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.artId = artId;
        this.menuId = menuId;
        this.checkmarkId = checkmarkId;
    }
}
