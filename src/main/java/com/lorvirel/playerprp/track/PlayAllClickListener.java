/*
 * On click, sets shuffle mode to 0 and plays every track id from the fragment's current cursor,
 * starting at index 0.
 */
package com.lorvirel.playerprp.track;

import android.view.View;

import com.lorvirel.playerprp.MusicUtils;

final class PlayAllClickListener implements View.OnClickListener {
	final TrackListFragment fragment;

	PlayAllClickListener(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		MusicUtils.setShuffleMode(0);
		long[] list = MusicUtils.getIdsFromCursor(fragment.cursor);
		MusicUtils.playAll(fragment.activity, list, 0);
	}
}
