/*
 * Reacts to storage broadcasts by reloading the genre list. If the fragment is detached, it
 * instead marks the content stale so the reload can happen later. Only the unmount action also
 * clears both artwork caches.
 */
package com.lorvirel.playerprp.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

/*package pkg*/ final class MediaUnmountReceiver extends BroadcastReceiver {
	final GenreGridFragment fragment;

	MediaUnmountReceiver(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (fragment.isAdded()) {
			fragment.contentStale = false;
			fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
		} else {
			fragment.contentStale = true;
		}
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearAll();
			ArtworkHelper2.clearCaches();
		}
	}
}
