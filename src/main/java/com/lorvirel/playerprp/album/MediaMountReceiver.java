/*
 * On any media broadcast, reloads the album query through loader 0. On unmount it also empties
 * both artwork caches.
 */
package com.lorvirel.playerprp.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

/**
 * Tracks if the media is mounted to update the view accordingly.
 */
final class MediaMountReceiver extends BroadcastReceiver {
	final AlbumFragment owner;
	MediaMountReceiver(AlbumFragment controller) {
		this.owner = controller;
	}
	@Override
    public final void onReceive(Context context, Intent intent) {
        // A fragment that is not added is only marked stale, so the reload can happen later.
        if (owner.isAdded()) {
			owner.contentStale = false;
			owner.getLoaderManager().restartLoader(0, null,
					owner.loaderCallbacks);
		} else {
			owner.contentStale = true;
		}
        // Only unmount clears the caches; other actions just trigger the reload.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
			ArtworkCache.clearAll();
			ArtworkHelper2.clearCaches();
        }
    }
}
