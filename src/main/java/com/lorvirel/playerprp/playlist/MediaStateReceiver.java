/*
 * Broadcast receiver that reloads the playlist list on a media broadcast, or flags a pending
 * reload while the fragment is detached; an unmount also clears artwork caches.
 */
package com.lorvirel.playerprp.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaStateReceiver extends BroadcastReceiver {
    final PlaylistFragment fragment;

    MediaStateReceiver(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (fragment.isAdded()) {
            // The flag is cleared because loader 0 is restarted right now; when detached it stays
            // true.
            fragment.pendingReload = false;
            fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
        } else {
            fragment.pendingReload = true;
        }
        // Only MEDIA_UNMOUNTED empties the artwork caches; other actions just reload.
        if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAll();
            ArtworkHelper2.clearCaches();
        }
    }
}
