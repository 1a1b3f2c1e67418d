/*
 * Turns a popup choice into a one-row action: the holder's id, name and position are copied onto
 * the fragment, then the item id goes to the fragment's shared action handler.
 */
package com.lorvirel.playerprp.composer;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Handles clicks on a row's popup menu.
 */
final class ComposerMenuItemClickListener implements
        PopupMenu.OnMenuItemClickListener {
    final ComposerAdapter adapter;
    final ComposerViewHolder holder;

    ComposerMenuItemClickListener(ComposerAdapter composerAdapter, ComposerViewHolder gvh) {
        adapter = composerAdapter;
        holder = gvh;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Store the clicked row as the current selection
        adapter.owner.composerId = holder.composerId;
        adapter.owner.composerName = holder.composerName;

        // These are the same fields ComposerActionModeCallback fills for a multi-row selection,
        // here with one element each.
        adapter.owner.selectedPositions = new int[] { holder.position };
        adapter.owner.selectedNames = new String[] { holder.composerName };
        return ComposerFragment.handleActionItem(adapter.owner, item.getItemId());
    }
}
