/*
 * Evicts artwork from the tab data source by a name given in the third slot, with -1L or null in
 * the rest, then refreshes the list.
 */
package com.lorvirel.playerprp;

final class PlayByAlbumNameRunnable implements Runnable {
  final BrowsingActivity activity;
  final String name;

  PlayByAlbumNameRunnable(BrowsingActivity activity, String name) {
    this.activity = activity;
    this.name = name;
  }

  @Override
  public final void run() {
    activity.tabDataSource.evictArtwork(-1L, -1L,
        this.name, -1L, null, -1L);
    activity.listAdapter.refresh();
  }
}
