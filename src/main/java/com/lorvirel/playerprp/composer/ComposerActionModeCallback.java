/*
 * Drives the multi-select action bar for the composer grid: the menu is rebuilt only when the
 * selection switches between one row and several, and each action click copies the adapter's
 * selected positions and names into the fragment before dispatching.
 */
package com.lorvirel.playerprp.composer;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

/**
 * Callback that handles the multi-choice selection menu.
 */
final class ComposerActionModeCallback implements
        ActionMode.Callback {
    final ComposerGridFragment owner;
    ComposerActionModeCallback(ComposerGridFragment fragment) {
        owner = fragment;
    }

    private boolean updateActionMenu(ActionMode mode,
            Menu menu) {
        boolean one = owner.adapter.getSelectedCount() == 1;
        Boolean isSingle = Boolean.valueOf(one);
        // The mode tag records whether the menu was last built for a single row; a match returns
        // false so onPrepareActionMode reports no change. E.g. going from one selected row to two
        // turns the tag from true to false and rebuilds.
        if (isSingle.equals(mode.getTag())) {
            return false;
        }
        boolean unknown = false;
        if (one) {
            int position = owner.adapter.getFirstSelectedPosition();
            ComposerGridFragment.selectComposerAt(owner, position);
            unknown = MusicUtils
                    .isUnknown(owner.selectedComposer);
        }
        ComposerGridFragment.buildActionModeMenu(owner, menu, one, unknown);
        mode.setTag(isSingle);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode,
            MenuItem item) {
        int selectCount = owner.adapter.getSelectedCount();
        // With nothing selected the click is refused with a short toast and returns false.
        if (selectCount == 0) {
            Toast.makeText(
                    owner.activity,
                    owner.getResources().getString(
                            R.string.multiselect_warning_composer),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        owner.selectedPositions = owner.adapter
                .getSelectedPositions();
        owner.selectedNames = ComposerGridFragment.getComposerNames(owner, owner.selectedPositions);
        return ComposerGridFragment.onActionItemClicked(owner, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode,
            Menu menu) {
        updateActionMenu(mode, menu);
        owner.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode lets a later long click start a fresh mode; leaving selection mode
        // also empties the adapter's selection.
        owner.adapter.setSelectionMode(false);
        owner.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode,
            Menu menu) {
        return updateActionMenu(mode, menu);
    }
}
