/*
 * Reacts to a storage broadcast by reloading the folder list at once if the fragment is attached.
 * If it is not attached, the list is flagged as stale. Only an unmount also empties both artwork
 * caches.
 */
package com.lorvirel.playerprp.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {
  final VideoListFragment fragment;

  MediaUnmountReceiver(VideoListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Reload the content here only if the fragment is added,
    // otherwise mark the content as stale
    if (fragment.isAdded()) {
      // The flag is cleared here because the restart below reloads the content now.
      fragment.contentStale = false;
      fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
    } else {
      fragment.contentStale = true;
    }

    String action = intent.getAction();
    // Other actions only trigger the reload above, and the caches are kept.
    if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
      ArtworkCache.clearAll();
      ArtworkHelper2.clearCaches();
    }
  }
}
