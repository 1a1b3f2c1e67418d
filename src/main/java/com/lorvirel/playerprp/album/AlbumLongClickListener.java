package com.lorvirel.playerprp.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumLongClickListener implements AdapterView.OnItemLongClickListener {
	final AlbumFragment owner;
	AlbumLongClickListener(AlbumFragment owner) {
	    this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent,
	        View view, int position, long id) {
		if (owner.actionMode == null) {
			// lastLoaderState is used as the number of header rows. Positions below it are
			// ignored; the rest are shifted to adapter positions.
			if (position >= owner.lastLoaderState) {
				owner.actionMode = owner.activity.startSupportActionMode(owner.actionModeCallback);
				// select the list item
				AlbumFragment.toggleSelection(owner, view, position - owner.lastLoaderState, id);
				owner.actionMode.invalidate(); // force the menu to update
				owner.updateSelectionTitle();
				return true;
			}
		}
		// Already in selection mode or clicked on one of the header views
		return false;
	}
}
