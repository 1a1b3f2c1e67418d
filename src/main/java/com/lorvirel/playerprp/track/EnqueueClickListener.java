/*
 * On click, reads every track id from the fragment's current cursor and hands the whole array to
 * MusicUtils.shuffleAll.
 */
package com.lorvirel.playerprp.track;

import android.view.View;

import com.lorvirel.playerprp.MusicUtils;

final class EnqueueClickListener implements View.OnClickListener {
	final TrackListFragment fragment;

	EnqueueClickListener(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		long[] list = MusicUtils.getIdsFromCursor(fragment.cursor);
		MusicUtils.shuffleAll(fragment.activity, list);
	}
}
