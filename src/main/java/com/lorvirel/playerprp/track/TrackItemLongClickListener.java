/*
 * A long press on a track row opens the multi-select action mode with that row selected; on a
 * header row or with a mode already open it returns false, leaving the event unconsumed.
 */
package com.lorvirel.playerprp.track;

import android.view.View;
import android.widget.AdapterView;

final class TrackItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final TrackListFragment fragment;

	TrackItemLongClickListener(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		if (fragment.actionMode == null && position >= fragment.headerState) {
			fragment.actionMode = fragment.activity.startSupportActionMode(fragment.actionModeCallback);
			fragment.toggleItemSelection(view, position - fragment.headerState,
					fragment.getTrackId(position - fragment.headerState));
			// Forces a menu rebuild, because onCreateActionMode ran while zero items were
			// selected.
			fragment.actionMode.invalidate();
			fragment.updateActionModeTitle();
			return true;
		}
		return false;
	}
}
