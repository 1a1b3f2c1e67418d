/*
 * Handles taps in the composer list. Outside action mode, a tap opens the detail for that composer
 * using the fragment's sort order. Inside action mode, it toggles the item's selection and ends
 * the mode when nothing remains selected.
 */
package com.lorvirel.playerprp.composer;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ComposerFragment fragment;

    ItemClickListener(ComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.actionMode == null) {
            // The cursor is moved to the tapped row so the composer column is read from that row.
            fragment.cursor.moveToPosition(position);
            int idx = fragment.cursor.getColumnIndexOrThrow("composer");
            final String name = fragment.cursor.getString(idx);
            fragment.listener.onStatusDetail(fragment.sortOrder, name);
        } else {
            ComposerFragment.updateItemSelection(fragment, view, position, id);
            if (fragment.listAdapter.getSelectedCount() == 0) {
                fragment.actionMode.finish();
            } else {
                // Invalidating re-runs the mode's prepare step so its menu can follow the new
                // selection count.
                fragment.actionMode.invalidate();
                fragment.updateSelectionTitle();
            }
        }
    }
}
