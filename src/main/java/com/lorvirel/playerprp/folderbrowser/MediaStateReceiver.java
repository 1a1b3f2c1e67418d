/*
 * Reloads the folder list when a media broadcast arrives. If the fragment is not attached, it
 * marks the content stale instead. An unmount broadcast also clears both artwork caches, so no
 * cached images from the removed media are reused.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaStateReceiver extends BroadcastReceiver {

    final FolderListFragment browser;

    MediaStateReceiver(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Loaders can only restart while the fragment is added. Otherwise contentStale records
        // that a reload is owed and the flag is left to be acted on later.
        if (browser.isAdded()) {
            browser.contentStale = false;
            browser.getLoaderManager().restartLoader(0, null, browser.loaderCallbacks);
        } else {
            // If not added, mark the content as stale so it is reloaded
            // later
            browser.contentStale = true;
        }
        String action = intent.getAction();
        // Only the unmount action clears the caches; other actions only reload the list.
        if (action.equals(android.content.Intent.ACTION_MEDIA_UNMOUNTED)) {
            ArtworkCache.clearAll();
            ArtworkHelper2.clearCaches();
        }
    }
}
