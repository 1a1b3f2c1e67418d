/*
 * Drives the contextual action bar for multi-selection in the album grid. The menu depends only on
 * whether exactly one album is selected, and that boolean is stored as the mode's tag so the menu
 * is rebuilt only when it flips. Starting the mode switches the adapter into selection mode;
 * ending it switches that off and clears the fragment's actionMode. Clicks copy the selected
 * positions and ids into the fragment before dispatching.
 */
package com.lorvirel.playerprp.album;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class AlbumGridActionModeCallback implements ActionMode.Callback {
    
    final AlbumGridFragment activity;
    
    AlbumGridActionModeCallback(AlbumGridFragment activity) {
        this.activity = activity;
    }
    
    private boolean updateMenu(ActionMode mode, Menu menu) {
        // Returns true only when the menu was rebuilt. The tag starts as null, so the first call
        // always rebuilds; going from 2 to 3 selected albums keeps the tag false and returns
        // false.
        Boolean comparisonValue =
                Boolean.valueOf(activity.adapter.getSelectedCount() == 1);
        if (!comparisonValue.equals((Boolean) mode.getTag())) {
            boolean showSelect = false;
            boolean showTagActions = false;
            boolean showArtistActions = false;
            if (comparisonValue.booleanValue()) {
                showSelect = true;
                // Loads the selected album's names into the fragment so the unknown checks below
                // can read them.
                AlbumGridFragment.readAlbumSummaryAt(
                        activity, activity.adapter.getFirstSelectedPosition());
                showTagActions =
                        MusicUtils.isUnknown(activity.albumName);
                showArtistActions =
                        MusicUtils.isUnknown(activity.artistName);
            }
            AlbumGridFragment.prepareActionMenu(activity, menu, showSelect,
                    showTagActions, showArtistActions);
            mode.setTag(comparisonValue);
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With nothing selected, the action is refused with a toast and false is returned.
        if (activity.adapter.getSelectedCount() == 0) {
            Toast.makeText(activity.activity,
                    activity.getResources().getString(
                            R.string.multiselect_warning_album),
                            Toast.LENGTH_SHORT).show();
            return false;
        }
        activity.selectedPositions = activity.adapter.getSelectedPositions();
        activity.selectedIds = activity.adapter.getSelectedIds();
        return AlbumGridFragment.onActionItemClicked(activity, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        updateMenu(mode, menu);
        activity.adapter.setSelectionMode(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        activity.adapter.setSelectionMode(false);
        activity.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return updateMenu(mode, menu);
    }

}
