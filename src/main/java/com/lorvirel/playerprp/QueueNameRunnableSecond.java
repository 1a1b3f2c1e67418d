/*
 * Evicts artwork keyed by a name and id in the fifth and sixth slots, filling the first four with
 * -1L or null, then refreshes the list.
 */
package com.lorvirel.playerprp;

final class QueueNameRunnableSecond implements Runnable {
  final BrowsingActivity activity;
  final String name;
  final long id;

  QueueNameRunnableSecond(BrowsingActivity activity, String name, long id) {
    this.activity = activity;
    this.name = name;
    this.id = id;
  }

  @Override
  public final void run() {
    activity.tabDataSource.evictArtwork(-1L, -1L, null, -1L, name, id);
    activity.listAdapter.refresh();
  }
}
