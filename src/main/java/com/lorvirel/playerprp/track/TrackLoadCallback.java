/*
 * Receives a Boolean result for one track's artist-art operation. True reloads that track's artist
 * art in the fragment and then reports success, while false reports failure. The result must be a
 * non-null Boolean for the cast and unboxing to succeed.
 */
package com.lorvirel.playerprp.track;

import com.lorvirel.playerprp.ResultCallback;

final class TrackLoadCallback implements ResultCallback {
  final QueryListFragment owner;
  private final String trackKey;
  private final long trackId;

  TrackLoadCallback(QueryListFragment owner, String trackKey, long trackId) {
    this.owner = owner;
    this.trackKey = trackKey;
    this.trackId = trackId;
  }

  @Override
  public final void onResult(Object result) {
    if (((Boolean)result).booleanValue()) {
      QueryListFragment.reloadArtistArt(this.owner, this.trackKey, this.trackId);
      QueryListFragment.showArtistArtSuccess(this.owner);
      return;
    }
    QueryListFragment.showArtistArtFailure(this.owner);
  }
}
