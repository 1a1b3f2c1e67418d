/*
 * Empties the in-memory artwork bitmap cache, then redraws the now playing bar, ignoring whether
 * that call reports the bar shown.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.artwork.ArtworkMemoryCache;

final class ClearArtworkRunnable implements Runnable {
  final BrowsingActivity browsingActivity;

  ClearArtworkRunnable(BrowsingActivity browsingActivity) {
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void run() {
    ArtworkMemoryCache.clearBitmaps();
    browsingActivity.updateNowPlayingBar();
  }
}
