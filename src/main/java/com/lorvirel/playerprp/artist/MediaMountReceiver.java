/*
 * Reloads the artist list whenever a broadcast it is registered for arrives. If the fragment is
 * not added, the reload is put off by setting contentStale instead of restarting loader 0.
 */
package com.lorvirel.playerprp.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaMountReceiver extends BroadcastReceiver {
    final ArtistListFragment owner;

	MediaMountReceiver(ArtistListFragment owner) {
        this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (owner.isAdded()) {
			owner.contentStale = false;
			owner.getLoaderManager().restartLoader(0, null, owner.loaderCallbacks);
		} else {
			owner.contentStale = true;
		}

		// Only the unmount action clears the ArtworkCache and ArtworkHelper2 caches; other actions
		// just reload.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearAll();
			ArtworkHelper2.clearCaches();
		}
	}
}
