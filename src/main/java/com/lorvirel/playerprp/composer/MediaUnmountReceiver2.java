/*
 * Reacts to storage broadcasts by reloading the composer list, or by marking it stale if the
 * fragment is detached. Only an unmount also empties both artwork caches.
 */
package com.lorvirel.playerprp.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaUnmountReceiver2 extends BroadcastReceiver {
    final ComposerGridFragment fragment;

    MediaUnmountReceiver2(ComposerGridFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (fragment.isAdded()) {
            // Reloading now clears the stale flag; otherwise the flag records that a reload was
            // missed while detached.
            fragment.contentStale = false;
            fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
        } else {
            fragment.contentStale = true;
        }
        if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            ArtworkCache.clearAll();
            ArtworkHelper2.clearCaches();
        }
    }
}
