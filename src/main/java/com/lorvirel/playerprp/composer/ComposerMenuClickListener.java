/*
 * Handles a tap in a grid cell's popup menu by making that cell's row the fragment's entire
 * selection, in the same array form the action mode uses. It then dispatches the item through the
 * fragment's shared action handler.
 */
package com.lorvirel.playerprp.composer;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class ComposerMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final ComposerGridFragment fragment;
    /**
     * Set by the adapter on each bind, so these describe the row the cell currently shows.
     */
    long id;
    int position;
    String composer;
    boolean unknownComposer;

    ComposerMenuClickListener(ComposerGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        fragment.selectedComposerId = this.id;
        fragment.selectedComposer = this.composer;
        fragment.selectedPositions = new int[] {this.position};
        fragment.selectedNames = new String[] {this.composer};
        return ComposerGridFragment.onActionItemClicked(fragment, item);
    }
}
