/*
 * Drives the contextual action bar for multi-selection in the genre list. Creating the mode puts
 * the adapter into selection mode. Destroying it takes the adapter out of selection mode and
 * clears the fragment's actionMode. The menu is rebuilt only when the selection moves between
 * exactly one item and any other count, and the mode's tag caches that last state. Item clicks
 * copy the adapter's selected positions and ids into the fragment before handleActionItem runs.
 */
package com.lorvirel.playerprp.genre;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class GenreActionModeCallback implements ActionMode.Callback {
    final GenreListFragment genreFragment;

    GenreActionModeCallback(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    private boolean updateActionMenu(ActionMode mode, Menu menu) {
        boolean unknownGenre = false;
        // For example, going from 2 to 3 selected items keeps the tag at false and returns without
        // a rebuild. Dropping from 2 to 1 changes it to true and rebuilds the menu.
        boolean singleSelection = (genreFragment.adapter.getSelectionCount() == 1);
        Boolean cachedState = singleSelection;
        // The mode's tag remembers the state the menu was last built for
        if (cachedState.equals(mode.getTag())) {
            return false;
        }
        if (singleSelection) {
            // With a single selection, that genre is selected in the fragment first, so
            // selectedGenreName is set before isUnknown checks it.
            genreFragment.selectGenreAt(
                genreFragment.adapter.getFirstSelectedPosition());
            unknownGenre = MusicUtils.isUnknown(genreFragment.selectedGenreName);
        }
        genreFragment.prepareActionMenu(menu, singleSelection, unknownGenre);
        mode.setTag(cachedState);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With nothing selected, a toast warns the user and the click is reported as not handled.
        if (genreFragment.adapter.getSelectionCount() == 0) {
            Toast.makeText(genreFragment.activity,
                genreFragment.getResources().getString(R.string.multiselect_warning_genre),
                Toast.LENGTH_SHORT).show();
            return false;
        }
        genreFragment.selectedPositions = genreFragment.adapter.getSelectedPositions();
        genreFragment.selectedIds = genreFragment.adapter.getSelectedIds();
        return genreFragment.handleActionItem(item.getItemId());
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // A new mode has no tag yet, so this first call always builds the menu.
        updateActionMenu(mode, menu);
        genreFragment.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        genreFragment.adapter.setSelectionMode(false);
        genreFragment.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The boolean tells the framework whether the menu was changed.
        return updateActionMenu(mode, menu);
    }
}
