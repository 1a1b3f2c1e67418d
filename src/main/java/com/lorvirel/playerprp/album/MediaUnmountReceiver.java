/*
 * Reacts to storage broadcasts by reloading the album list. If the fragment is added, the loader
 * restarts now; otherwise only contentStale is set. For every action the list is handled this way,
 * and ACTION_MEDIA_UNMOUNTED also empties both artwork caches.
 */
package com.lorvirel.playerprp.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {

    final AlbumGridFragment activity;
    
    MediaUnmountReceiver(AlbumGridFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (activity.isAdded()) {
            activity.contentStale = false;
            // Loader id 0 with the fragment's callbacks, so the new query is built from the
            // current filters.
            activity.getLoaderManager()
                    .restartLoader(0, null, activity.loaderCallbacks);
        } else {
            activity.contentStale = true;
        }
        
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            // Drop cached artwork once the storage is unmounted.
            ArtworkCache.clearAll();
            ArtworkHelper2.clearCaches();
        }
    }

}
