/*
 * On click, reads every track id from the fragment's current cursor and passes the whole array to
 * MusicUtils.enqueue with action 2.
 */
package com.lorvirel.playerprp.track;

import android.view.View;

import com.lorvirel.playerprp.MusicUtils;

final class AddToPlaylistClickListener implements View.OnClickListener {
	final TrackListFragment fragment;

	AddToPlaylistClickListener(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		long [] list = MusicUtils.getIdsFromCursor(fragment.cursor);
		MusicUtils.enqueue(fragment.activity, list, 2);
	}
}
