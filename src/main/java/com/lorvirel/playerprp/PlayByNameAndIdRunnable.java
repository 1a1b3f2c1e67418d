/*
 * Passes a name, artist and id to the tab data source's renameNamedEntry, then refreshes the list
 * adapter so the rows reflect the change.
 */
package com.lorvirel.playerprp;

final class PlayByNameAndIdRunnable implements Runnable {
  final BrowsingActivity activity;
  final String name;
  final String artist;
  final long id;

  PlayByNameAndIdRunnable(BrowsingActivity activity, String name, String artist, long id) {
    this.activity = activity;
    this.name = name;
    this.artist = artist;
    this.id = id;
  }

  @Override
  public final void run() {
    activity.tabDataSource.renameNamedEntry(
        name,
        this.artist,
        id);
    activity.listAdapter.refresh();
  }
}
