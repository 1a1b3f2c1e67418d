package com.lorvirel.playerprp.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.MusicPlaybackListener;

final class AlbumChangeReceiver extends BroadcastReceiver {
	final TrackListFragment fragment;

	AlbumChangeReceiver(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (fragment.showHeader) {
			// albumId is held as a String, so the extra is compared as text. A missing extra
			// becomes "-1".
			String id = String.valueOf(intent.getLongExtra("albumid", -1));
			if (id.equals(fragment.albumId))  {
				fragment.reloadHeader();
			}
		}
		// The activity draws the album's new art again whether or not a header is shown (seekTo is
		// its art-changed callback, BrowsingActivity.seekTo).
		if (fragment.activity instanceof MusicPlaybackListener) {
			long id = intent.getLongExtra("albumid", -1);
			((MusicPlaybackListener) fragment.activity).seekTo(id);
		}
	}
}
