package com.lorvirel.playerprp.album;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

/**
 * Action mode for multi-select in the album grid. The mode's tag records whether exactly one album
 * was selected, so the menu is rebuilt only when that changes.
 */
final class AlbumGridActionModeCallback implements ActionMode.Callback {
    
    final AlbumGridFragment activity;
    
    AlbumGridActionModeCallback(AlbumGridFragment activity) {
        this.activity = activity;
    }
    
    private boolean updateMenu(ActionMode mode, Menu menu) {
        Boolean comparisonValue =
                Boolean.valueOf(activity.albumAdapter.getSelectedCount() == 1);
        // A fresh mode has a null tag, which never equals the value, so the first call always
        // builds the menu.
        if (!comparisonValue.equals((Boolean) mode.getTag())) {
            boolean showSelect = false;
            boolean showTagActions = false;
            boolean showArtistActions = false;
            // Extra entries appear only for a single selection. Tag and artist actions also depend
            // on the album and artist names being unknown.
            if (comparisonValue.booleanValue()) {
                showSelect = true;
                AlbumGridFragment.updateSelectedAlbums(
                        activity, activity.albumAdapter.getCheckedItems());
                showTagActions =
                        MusicUtils.isUnknown(activity.albumName);
                showArtistActions =
                        MusicUtils.isUnknown(activity.artistName);
            }
            AlbumGridFragment.applyMenuState(activity, menu, showSelect,
                    showTagActions, showArtistActions);
            mode.setTag(comparisonValue);
            // Returning true reports that the menu changed; false leaves it as it is.
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With nothing selected, a warning is shown and the action is left unhandled.
        if (activity.albumAdapter.getSelectedCount() == 0) {
            Toast.makeText(activity.activity,
                    activity.getResources().getString(
                            R.string.multiselect_warning_album),
                            Toast.LENGTH_SHORT).show();
            return false;
        }
        // The selection is stored on the fragment for handleActionItem to act on.
        activity.selectedPositions = activity.albumAdapter.getSelectedPositions();
        activity.selectedIds = activity.albumAdapter.getSelectedIds();
        return AlbumGridFragment.handleActionItem(activity, item);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        updateMenu(mode, menu);
        activity.albumAdapter.setMultiSelect(true);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Leaving action mode turns multi-select off and clears actionMode, so taps and
        // long-clicks act normally again.
        activity.albumAdapter.setMultiSelect(false);
        activity.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return updateMenu(mode, menu);
    }

}
