/*
 * Handles taps on album rows. Outside selection mode, a tap hands the album to the playback
 * callbacks along with the fragment's artist and genre filters; inside it, the tap toggles that
 * row.
 */
package com.lorvirel.playerprp.album;

import android.view.View;
import android.widget.AdapterView;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	final AlbumFragment owner;
	AlbumItemClickListener(AlbumFragment owner) {
	    this.owner = owner;
	}

	@Override
	public final void onItemClick(AdapterView parent,
	        View view, int position, long id) {
		// lastLoaderState serves as the count of header rows, and adapter rows are offset by it.
		// For example, with 2 headers, list position 5 is row 3.
		if (position < owner.lastLoaderState) {
			// Ignore clicks on the header views
			return;
		}
		if (owner.actionMode == null) {
			owner.callbacks.updateTrack(owner.clickAction, id,
					owner.filterArtistId, owner.filterArtistName, 
					owner.filterGenreId, owner.filterGenreName);
		} else {
			AlbumFragment.toggleSelection(owner, view, position - owner.lastLoaderState, id);
			// Deselecting the last item ends the action mode. Otherwise the menu and title are
			// refreshed for the new count.
			if (owner.adapter.getSelectedCount() == 0) {
				owner.actionMode.finish();
			} else {
				owner.actionMode.invalidate();
				owner.updateSelectionTitle();
			}
		}
	}
}
