/*
 * Starts multi-selection on a long press. This happens only when no action mode is open and the
 * row is a data row: the row's mime category becomes the mode type, the action mode is started
 * with the fragment's callback, and the pressed row is selected. It returns true only when it
 * started a mode, leaving other presses to the view.
 */
package com.lorvirel.playerprp.track;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final QueryListFragment fragment;

    ItemLongClickListener(final QueryListFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {
        if (fragment.actionMode == null && position >= this.fragment.loadState && id != -1L) {
            fragment.cursor.moveToPosition(position);
            // multiModeType must be set before the mode starts, because the callback's create step
            // builds the menu from it.
            this.fragment.multiModeType = QueryListFragment.getMimeCategory(
                fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("mime_type"))
            );
            this.fragment.actionMode = fragment.activity.startSupportActionMode(fragment.actionModeCallback);
            QueryListFragment.toggleItemSelection(fragment, view, position - this.fragment.loadState, id);
            this.fragment.actionMode.invalidate();
            fragment.updateSelectionTitle();
            return true;
        }
        return false;
    }
}
