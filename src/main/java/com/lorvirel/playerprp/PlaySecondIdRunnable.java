/*
 * Evicts artwork by an id given in the second slot, with -1L or null in the other five, then
 * refreshes the list.
 */
package com.lorvirel.playerprp;

final class PlaySecondIdRunnable implements Runnable {
  final BrowsingActivity activity;
  final long id;

  PlaySecondIdRunnable(BrowsingActivity activity, long id) {
    this.activity = activity;
    this.id = id;
  }

  @Override
  public final void run() {
    activity.tabDataSource.evictArtwork(-1L, this.id,
        null, -1L, null, -1L);
    activity.listAdapter.refresh();
  }
}
