/*
 * Evicts artwork by an id given in the fourth slot, with -1L or null in the other five, then
 * refreshes the list.
 */
package com.lorvirel.playerprp;

final class PlayFourthIdRunnable implements Runnable {
  final BrowsingActivity activity;
  final long id;

  PlayFourthIdRunnable(BrowsingActivity activity, long id) {
    this.activity = activity;
    this.id = id;
  }

  @Override
  public final void run() {
    activity.tabDataSource.evictArtwork(-1L, -1L, null,
        this.id, null, -1L);
    activity.listAdapter.refresh();
  }
}
