/*
 * Handles taps on artist rows in one of two ways, depending on whether owner.actionMode is set.
 * Outside an action mode, the tap sends the row's id and name, plus the owner's mode and genre, to
 * callbacks.updateTrack. Inside an action mode, the tap toggles the row's selection. The mode ends
 * when nothing is left selected; otherwise its menu and title are refreshed.
 */
package com.lorvirel.playerprp.artist;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

final class ArtistItemClickListener implements AdapterView.OnItemClickListener {
    final ArtistListFragment owner;

	ArtistItemClickListener(ArtistListFragment owner) {
        this.owner = owner;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View v,
			final int position, final long id) {
		if (owner.actionMode == null) {
			// The cursor must sit on the tapped row before the name is read; the column lookup
			// throws if the column is absent.
			owner.cursor.moveToPosition(position);
			String aname = owner.cursor.getString(owner.cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
			owner.callbacks.updateTrack(owner.mode, id, aname, owner.genre, owner.genreName, false);
		} else {
			owner.toggleSelection(v, position, id);
			final int selCount = owner.adapter.getSelectedCount();
			if (selCount == 0) {
				// Finishing runs onDestroyActionMode, which turns multi-select off and nulls
				// owner.actionMode.
				owner.actionMode.finish();
			} else {
				// invalidate reaches onPrepareActionMode, which rebuilds the menu only if the
				// count crossed one.
				owner.actionMode.invalidate();
				owner.updateMultiSelectTitle();
			}
		}
	}
}
