/*
 * Handles a tap on an entry in a row's popup menu. It loads the row's item into the browser, makes
 * that single row the whole selection, and passes the menu item id to the same action handler the
 * browser uses.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * This is the listener for responding to taps of items in the popup menus
 * from the folder browser.
 */
final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final FolderAdapter owner;
    final ItemInfo item;

    MenuItemClickListener(final FolderAdapter owner, final ItemInfo item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        // Runs before the selection arrays are replaced below.
        FolderListFragment.loadSelectedItem(owner.browser, item.position);
        // An audio file row becomes the only selected song and clears the folder selection; any
        // other type becomes the only selected folder. This way the shared action handler acts on
        // exactly this one item.
        if ("FOLDER_ITEM_AUDIO_FILE".equals(item.type)) {
            owner.browser.selectedSongPositions = new int[] {item.position};
            owner.browser.selectedFolderPositions = new int[0];
        } else {
            owner.browser.selectedSongPositions = new int[0];
            owner.browser.selectedFolderPositions = new int[] {item.position};
        }
        return FolderListFragment.handleActionItem(owner.browser, menuItem.getItemId());
    }
}
