/*
 * A long press on a genre row starts the contextual action mode with that row as the first
 * selection. While a mode is already active, the press is left unconsumed.
 */
package com.lorvirel.playerprp.genre;

import android.view.View;
import android.widget.AdapterView;

final class GenreItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final GenreListFragment genreFragment;

    GenreItemLongClickListener(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterview, View view, int position, long id) {
        if (genreFragment.actionMode != null) {
            return false;
        }

        // actionMode is assigned before the row is toggled, so the fragment and the click listener
        // see the mode as active from here on.
        genreFragment.actionMode = genreFragment.activity.startSupportActionMode(genreFragment.actionModeCallback);
        genreFragment.toggleItemSelection(view, position, id);
        genreFragment.actionMode.invalidate();
        genreFragment.updateSelectionTitle();
        return true;
    }
}
