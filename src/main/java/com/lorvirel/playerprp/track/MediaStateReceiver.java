/*
 * Refreshes the track list on media state broadcasts: an attached fragment restarts loader 0 at
 * once, while a detached one is only marked stale for a later reload. An unmount broadcast also
 * empties both the track bitmaps and the whole artwork cache.
 */
package com.lorvirel.playerprp.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkCache;

final class MediaStateReceiver extends BroadcastReceiver {
	final TrackListFragment fragment;

	MediaStateReceiver(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if(fragment.isAdded()) {
			fragment.contentStale = false;
			fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
		} else {
			fragment.contentStale = true;
		}
		if (intent.getAction().equals(android.content.Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearTrackBitmaps();
			ArtworkCache.clearAll();
		}
	}
}
