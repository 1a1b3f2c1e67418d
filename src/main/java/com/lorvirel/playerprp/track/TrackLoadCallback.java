package com.lorvirel.playerprp.track;

import com.lorvirel.playerprp.ResultCallback;

/**
 * On true, runs two owner steps with this key and id; on false, runs a different one.
 */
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
    // The result must be a non-null Boolean; anything else throws at the cast or unboxing.
    if (((Boolean)result).booleanValue()) {
      QueryListFragment.access$4300(this.owner, this.trackKey, this.trackId);
      QueryListFragment.access$7200(this.owner);
      return;
    }
    QueryListFragment.access$2500(this.owner);
  }
}
