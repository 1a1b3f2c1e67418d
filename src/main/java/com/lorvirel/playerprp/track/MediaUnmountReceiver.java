/*
 * Reloads the fragment's list when a media broadcast arrives. If the fragment is attached, its
 * loader restarts at once; otherwise contentStale is set to true instead. For the unmount action,
 * both artwork caches are cleared as well.
 */
package com.lorvirel.playerprp.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {
    final QueryListFragment fragment;

    MediaUnmountReceiver(final QueryListFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(final Context context, final Intent intent) {
        if (fragment.isAdded()) {
            this.fragment.contentStale = false;
            // Loader id 0 is restarted with no arguments; CursorLoaderCallbacks ignores both.
            this.fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
        }
        else {
            this.fragment.contentStale = true;
        }
        if (intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAll();
            ArtworkHelper2.clearCaches();
        }
    }
}
