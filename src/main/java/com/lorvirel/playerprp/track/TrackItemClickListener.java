/*
 * Handles taps on list rows: header rows (positions below headerState) do nothing. A track row is
 * played when no action mode is open; otherwise its selection is toggled, and the mode ends once
 * nothing stays selected.
 */
package com.lorvirel.playerprp.track;

import android.view.View;
import android.widget.AdapterView;

final class TrackItemClickListener implements AdapterView.OnItemClickListener {
	final TrackListFragment fragment;

	TrackItemClickListener(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position < fragment.headerState) {
			return;
		}
		if (fragment.actionMode == null) {
			fragment.playTrackAt(position - fragment.headerState);
		} else {
			fragment.toggleItemSelection(view, position - fragment.headerState,
					fragment.getTrackId(position - fragment.headerState));
			if (fragment.adapter.getSelectedCount() == 0) {
				fragment.actionMode.finish();
			} else {
				fragment.actionMode.invalidate();
				fragment.updateActionModeTitle();
			}
		}
	}
}
