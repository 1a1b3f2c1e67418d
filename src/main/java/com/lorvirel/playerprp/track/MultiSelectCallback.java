/*
 * Runs the track list's multi-select action mode, putting the adapter into selection mode and, in
 * edit mode, turning list dragging off while the mode is open. The menu is rebuilt only when the
 * selection moves between exactly one item and any other count, and a single item first has its
 * album and artist names loaded. Action clicks copy the adapter's selected positions and ids into
 * the fragment before it handles the item.
 */
package com.lorvirel.playerprp.track;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

final class MultiSelectCallback implements ActionMode.Callback {
	final TrackListFragment fragment;

	MultiSelectCallback(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	private boolean updateMenu(ActionMode mode, Menu menu) {
		Boolean oneselecteditem = fragment.adapter.getSelectedCount() == 1;
		// The tag holds the last single-item flag as a Boolean; a new mode has no tag, so its
		// first call always builds the menu, and returning false leaves an unchanged menu alone.
		if (oneselecteditem.equals(mode.getTag())) {
			return false;
		}

		if (oneselecteditem) {
			int cursorindex = fragment.adapter.getFirstSelectedPosition();
			fragment.loadSelectedTrackInfo(cursorindex);
			boolean unknown = MusicUtils.isUnknown(fragment.selectedAlbumName)  && MusicUtils.isUnknown(fragment.selectedArtistName);
			fragment.buildActionModeMenu(menu, oneselecteditem, unknown);
		} else {
			fragment.buildActionModeMenu(menu, oneselecteditem, false);
		}
		mode.setTag(oneselecteditem);
		return true;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (fragment.adapter.getSelectedCount() == 0) {
			Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.multiselect_warning_song),Toast.LENGTH_SHORT).show();
			return false;
		}
		fragment.selectedSongPositions = fragment.adapter.getSelectedPositions();
		fragment.selectedSongIds = fragment.adapter.getSelectedIds();
		return fragment.handleActionItem(item.getItemId());
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		updateMenu(mode, menu);
		if (fragment.editMode) {
			((com.d.a.a.e)fragment.listView).setDragEnabled(false);
		}
		fragment.adapter.setSelectionActive(true);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		if (fragment.editMode) {
			((com.d.a.a.e)fragment.listView).setDragEnabled(true);
		}
		fragment.adapter.setSelectionActive(false);
		fragment.actionMode = null;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return updateMenu(mode, menu);
	}
}
