/*
 * Handles a broadcast about media storage for the genre list. If the fragment is attached, it
 * reloads the list now. If not, it only records that the list is stale. An unmount broadcast also
 * empties both artwork caches.
 */
package com.lorvirel.playerprp.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaStateReceiver extends BroadcastReceiver {
    final GenreListFragment genreFragment;

    MediaStateReceiver(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    @Override
    public final void onReceive(Context cx, Intent intent) {
        // Reload now if attached, otherwise mark the content as stale
        if (genreFragment.isAdded()) {
            genreFragment.contentStale = false;
            // Restarting loader 0 runs the genre query again, and the fresh cursor reaches
            // applyCursor through loaderCallbacks.
            genreFragment.getLoaderManager().restartLoader(0, null, genreFragment.loaderCallbacks);
        } else {
            genreFragment.contentStale = true;
        }
        // Only the unmount action clears the caches. Other actions just reload the list.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            ArtworkCache.clearAll();
            ArtworkHelper2.clearCaches();
        }
    }
}
