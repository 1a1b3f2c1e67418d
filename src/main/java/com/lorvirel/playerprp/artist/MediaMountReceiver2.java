package com.lorvirel.playerprp.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;

/**
 * Broadcast receiver that reloads the artist list on media changes and
 * clears the art caches when media is unmounted.
 */
final class MediaMountReceiver2 extends BroadcastReceiver {
  final ArtistGridFragment owner;

  MediaMountReceiver2(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A detached fragment cannot restart its loader, so it only marks the content stale to be
    // reloaded later.
    if (owner.isAdded()) {
      owner.contentStale = false;
      owner.getLoaderManager().restartLoader(0, null, owner.loaderCallbacks);
    } else {
      owner.contentStale = true;
    }
    // The caches are cleared on unmount whether or not the fragment is attached.
    if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
      ArtworkCache.clearAll();
      ArtworkHelper2.clearCaches();
    }
  }
}
