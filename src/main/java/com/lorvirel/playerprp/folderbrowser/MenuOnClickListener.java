package com.lorvirel.playerprp.folderbrowser;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.PopupMenu;

/**
 * This is the listener for when a popup menu is being requested for
 * one of the items in the folder browser.
 */
final class MenuOnClickListener implements View.OnClickListener {
    final FolderAdapter owner;
    final PopupMenu menu;
    final ItemInfo item;

    MenuOnClickListener(final FolderAdapter owner, final PopupMenu menu,
            final ItemInfo item) {
        this.owner = owner;
        this.menu = menu;
        this.item = item;
    }

    @TargetApi(11)
    @Override
    public final void onClick(final View view) {
        // Row menus stay closed while an action mode is running.
        if (owner.browser.actionMode == null) {
            // The menu is rebuilt on every tap from this item's type and album flag.
            FolderListFragment.buildActionMenu(owner.browser, menu.getMenu(),
                    true, item.hasAlbum, item.type);
            menu.show();
        }
    }
}
