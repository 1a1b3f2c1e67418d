/*
 * On a media broadcast, reloads the composer list if the fragment is attached, else marks it stale
 * for later; an unmount also empties both artwork caches.
 */
package com.lorvirel.playerprp.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {

    final ComposerFragment owner;
    MediaUnmountReceiver(ComposerFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (owner.isAdded()) {
            owner.contentStale = false;
            // Loader id 0 is restarted with the fragment's callbacks, so onCreateLoader builds a
            // fresh query.
            owner.getLoaderManager().restartLoader(0, null,
                    owner.loaderCallbacks);
        } else {
            owner.contentStale = true;
        }
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            ArtworkCache.clearAll();
            ArtworkHelper2.clearCaches();
        }
    }
}
