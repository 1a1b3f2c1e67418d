/*
 * Drives the contextual action bar for multi-selection in the composer list and keeps the
 * adapter's selection mode in step with the action mode's lifetime. The menu is rebuilt only when
 * the selection switches between exactly one item and any other count. Before an action is
 * dispatched, the selected positions and names are copied into the fragment.
 */
package com.lorvirel.playerprp.composer;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class ActionModeCallback implements ActionMode.Callback {
    final ComposerFragment fragment;

    ActionModeCallback(ComposerFragment fragment) {
        this.fragment = fragment;
    }

    private boolean updateActionMode(ActionMode mode, Menu menu) {
        // The mode's tag caches the last single flag. It starts as null, so the first call always
        // builds the menu, and later calls skip the rebuild while the flag is unchanged.
        Boolean single = 1 == fragment.listAdapter.getSelectedCount();
        if (single.equals(mode.getTag())) {
            return false;
        }
        if (single) {
            // Runs before the menu is built, because the unknown-composer check below reads
            // fragment.composerName, which this selection sets.
            ComposerFragment.selectComposerAt(fragment,
                    fragment.listAdapter.getFirstSelectedPosition());
        }
        ComposerFragment.buildActionMenu(fragment, menu, single,
                single && MusicUtils.isUnknown(fragment.composerName));
        mode.setTag(single);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With nothing selected, a warning toast is shown and the click is left unhandled.
        if (fragment.listAdapter.getSelectedCount() == 0) {
            Toast.makeText(fragment.host, fragment.getResources().getString(
                    R.string.multiselect_warning_composer), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The selection is copied into the fragment before dispatch, so the handler works from a
        // fixed set of positions and names.
        fragment.selectedPositions = fragment.listAdapter.getSelectedPositions();
        fragment.selectedNames = ComposerFragment.getComposerNames(fragment,
                fragment.selectedPositions);
        return ComposerFragment.handleActionItem(fragment, item.getItemId());
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        updateActionMode(mode, menu);
        fragment.listAdapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        fragment.listAdapter.setSelectionMode(false);
        // Clearing the reference makes item taps act as normal clicks again.
        fragment.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return updateActionMode(mode, menu);
    }
}
