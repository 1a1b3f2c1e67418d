/*
 * Drives the playlist multi-selection action mode: creating it turns on the adapter's selection
 * mode, destroying it turns that off and clears the fragment's actionMode. The menu is built from
 * two flags cached on the mode as a BooleanPair tag.
 */
package com.lorvirel.playerprp.playlist;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class MultiSelectCallback implements ActionMode.Callback {
    final PlaylistFragment fragment;

    MultiSelectCallback(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    /**
     * Rebuilds the menu only when "exactly one selected" or "includes a smart playlist" differs
     * from the cached tag; false tells the mode nothing changed. Example: going from one selection
     * to two flips single from true to false, so the menu is rebuilt with playlist id 0.
     */
    private boolean updateMenu(ActionMode mode, Menu menu) {
        Boolean single = fragment.adapter.getSelectedCount() == 1;
        Boolean smart = PlaylistFragment.hasSmartPlaylist(fragment.adapter.getSelectedIds());
        BooleanPair currentFlags = (BooleanPair)mode.getTag();
        // Null on the first call, and Boolean.equals(null) is false, so the first call always
        // builds the menu.
        Boolean previousSingle = (currentFlags != null) ? currentFlags.firstFlag : null;
        Boolean previousSmart = (currentFlags != null) ? currentFlags.secondFlag : null;
        if (!single.equals(previousSingle) || !smart.equals(previousSmart)) {
            long playlistId = 0L;
            // With a single selection, the fragment selects that playlist and its id goes to the
            // menu; otherwise the id stays 0.
            if (single) {
                fragment.selectPlaylist(fragment.adapter.getFirstSelectedPosition());
                playlistId = fragment.selectedId;
            }
            fragment.prepareActionMenu(menu, single, smart, playlistId);
            if (currentFlags == null) {
                currentFlags = new BooleanPair();
            }
            currentFlags.firstFlag = single;
            currentFlags.secondFlag = smart;
            mode.setTag(currentFlags);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With nothing selected, a warning toast is shown and the item is reported as unhandled.
        if (fragment.adapter.getSelectedCount() == 0) {
            Toast.makeText(fragment.activity,
                fragment.getResources().getString(R.string.multiselect_warning_playlist), 0).show();
            return false;
        }
        // Copied onto the fragment first so the current selection is there when handleAction runs.
        fragment.selectedNames = fragment.adapter.getSelectedNames();
        fragment.selectedIds = fragment.adapter.getSelectedIds();
        return fragment.handleAction(item.getItemId());
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        updateMenu(mode, menu);
        fragment.adapter.setSelectionMode(true);
        fragment.onActionModeStarted();
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        fragment.adapter.setSelectionMode(false);
        fragment.onActionModeFinished();
        // Cleared so ItemClickListener treats later taps as plain clicks.
        fragment.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return updateMenu(mode, menu);
    }
}
