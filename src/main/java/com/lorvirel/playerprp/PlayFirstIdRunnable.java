/*
 * Evicts artwork from the tab data source by an id in the first slot, with -1L or null in the
 * other five, then refreshes the list.
 */
package com.lorvirel.playerprp;

final class PlayFirstIdRunnable implements Runnable {
  final BrowsingActivity activity;
  final long id;

  PlayFirstIdRunnable(BrowsingActivity activity, long id) {
    this.activity = activity;
    this.id = id;
  }

  @Override
  public final void run() {
    activity.tabDataSource.evictArtwork(
        this.id,
        -1L,
        null,
        -1L,
        null,
        -1L);
    activity.listAdapter.refresh();
  }
}
