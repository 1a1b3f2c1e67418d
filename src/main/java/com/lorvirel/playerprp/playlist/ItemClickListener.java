/*
 * Handles taps on the playlist list: header rows are skipped, and other rows either go to the
 * fragment's media listener or, while an action mode is active, change the multi-selection.
 */
package com.lorvirel.playerprp.playlist;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final PlaylistFragment fragment;

    ItemClickListener(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Positions below headerCount are header views with no cursor row, so a tap there is
        // ignored.
        if (position < fragment.headerCount) {
            return;
        }
        if (fragment.actionMode == null) {
            // Outside action mode the cursor row's name and the row id go to the media listener;
            // the cursor has no header rows.
            fragment.cursor.moveToPosition(position - fragment.headerCount);
            String name = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("name"));
            fragment.mediaListener.onItemRemoved(name, id);
        } else {
            // A tap toggles the row's selection; removing the last selection ends the action mode,
            // otherwise the menu and selection display are refreshed.
            fragment.toggleSelection(view, position - fragment.headerCount, id);
            if (fragment.adapter.getSelectedCount() == 0) {
                fragment.actionMode.finish();
            } else {
                fragment.actionMode.invalidate();
                fragment.updateSelection();
            }
        }
    }
}
