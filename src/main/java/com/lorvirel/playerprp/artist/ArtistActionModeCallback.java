/*
 * Drives the contextual action bar for multi-selecting artists in ArtistListFragment. The
 * listeners change the adapter's selection and call invalidate, which reaches onPrepareActionMode.
 * The menu is rebuilt only when the selection switches between exactly one item and any other
 * count. Item clicks copy the selection into the owner before handleActionItem runs, and ending
 * the mode turns multi-select off and clears owner.actionMode.
 */
package com.lorvirel.playerprp.artist;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class ArtistActionModeCallback implements ActionMode.Callback {
    final ArtistListFragment owner;

	ArtistActionModeCallback(ArtistListFragment owner) {
        this.owner = owner;
	}

	/**
	 * The mode's tag holds the single-selection flag the menu was last built for, so this returns
	 * false when the flag is unchanged. Example: going from 1 to 2 selected flips true to false
	 * and rebuilds; 2 to 3 keeps false and skips. On the first call the tag is null, so equals
	 * fails and the menu is built.
	 */
	private boolean updateActionMode(final ActionMode mode, final Menu menu) {
		final int selCount = owner.adapter.getSelectedCount();
		final Boolean single = selCount == 1;
		final Boolean oldOne = (Boolean) mode.getTag();
		if (single.equals(oldOne)) {
			return false;
		}
		boolean allUnknownSelected = false;
		// With exactly one artist selected, the owner's selectedArtist is set from the first
		// selected row, so the menu can be built for an unknown artist.
		if (single) {
			owner.selectArtistAt(owner.adapter.getFirstSelectedPosition());
			allUnknownSelected = MusicUtils
					.isUnknown(owner.selectedArtist);
		}
		owner.buildActionMenu(menu,
				single, allUnknownSelected);

		mode.setTag(single);
		return true;
	}

	@Override
	public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
		// An empty selection shows a warning and returns false without touching the owner's saved
		// selection.
		if (owner.adapter.getSelectedCount() == 0) {
			Toast.makeText(owner.activity,
					owner.getResources().getString(
							R.string.multiselect_warning_artist),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// The selection is copied into the owner so that handleActionItem works on fixed arrays.
		owner.selectedPositions = owner.adapter.getSelectedPositions();
		owner.selectedIds = owner.adapter.getSelectedIds();

		return owner.handleActionItem(item.getItemId());
	}

	@Override
	public final boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
		// The result is ignored here; the mode is always created.
		updateActionMode(mode, menu);
		owner.adapter.setMultiSelect(true);
		return true;
	}

	@Override
	public final void onDestroyActionMode(final ActionMode mode) {
		owner.adapter.setMultiSelect(false);
		// Clearing this lets the long-click listener start a new mode and makes item clicks open
		// the artist again.
		owner.actionMode = null;
	}

	@Override
	public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
		return updateActionMode(mode, menu);
	}
}
