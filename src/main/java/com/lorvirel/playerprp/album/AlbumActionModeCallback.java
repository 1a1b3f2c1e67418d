package com.lorvirel.playerprp.album;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class AlbumActionModeCallback implements ActionMode.Callback {
	final AlbumFragment owner;
	AlbumActionModeCallback(AlbumFragment owner) {
	    this.owner = owner;
	}
    // Called when the action mode is created
    @Override
    public final boolean onCreateActionMode(ActionMode mode,
            Menu menu) {
    	updateActionMenu(mode, menu);
    	// Selection mode starts here. onDestroyActionMode ends it, which also clears the
    	// selection.
    	owner.adapter.setSelectionMode(true);
        return true;
    }

    // Called each time the action mode is shown. Always called after
    // onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public final boolean onPrepareActionMode(ActionMode mode,
            Menu menu) {
        return updateActionMenu(mode, menu);
    }

    // Called when the user selects a contextual menu item
    @Override
    public final boolean onActionItemClicked(ActionMode mode,
            MenuItem item) {

    	// An action tapped with nothing selected shows a warning and is reported as not handled.
    	if (owner.adapter.getSelectedCount() == 0) {
    		Toast.makeText(owner.activity, owner.getResources().getString(R.string.multiselect_warning_album), Toast.LENGTH_SHORT).show();
    		return false;
    	}

    	// The selection is copied before dispatch, so the action works on a fixed snapshot.
    	owner.selectedPositions = owner.adapter.getSelectedPositions();
    	owner.selectedAlbumIds = owner.adapter.getSelectedIds();
        return AlbumFragment.handleActionItem(owner, item.getItemId());
    }

    // Called when the user exits the action mode
    @Override
    public final void onDestroyActionMode(ActionMode mode) {
    	owner.adapter.setSelectionMode(false);
        owner.actionMode = null;
    }

    private boolean updateActionMenu(ActionMode mode, Menu menu) {
        boolean singleSelection = (owner.adapter.getSelectedCount() == 1);
        // Only update when the single/multiple selection state changed
        if (Boolean.valueOf(singleSelection).equals(mode.getTag())) {
            // False means the menu was left unchanged. The tag holds the last state and is null at
            // first, so the first call always builds the menu.
            return false;
        }
        boolean unknownAlbum = false;
        boolean unknownArtist = false;
        if (singleSelection) {
        	// Runs only when exactly one item is selected, so the first selected position is that
        	// item.
        	AlbumFragment.moveCursorToAlbum(owner, owner.adapter.getFirstSelectedPosition());
            unknownAlbum = MusicUtils.isUnknown(owner.selectedAlbum);
            unknownArtist = MusicUtils.isUnknown(owner.selectedArtist);
        }
        AlbumFragment.buildActionMenu(owner, menu, singleSelection, unknownAlbum, unknownArtist);
        mode.setTag(singleSelection);
        return true;
    }
}
