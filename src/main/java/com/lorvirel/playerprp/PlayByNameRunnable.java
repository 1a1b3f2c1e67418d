/*
 * Calls removeNamedEntry with a name and id on the tab data source, then refreshes the list
 * adapter to redraw the rows.
 */
package com.lorvirel.playerprp;

final class PlayByNameRunnable implements Runnable {
  final BrowsingActivity activity;
  final String name;
  final long id;

  PlayByNameRunnable(BrowsingActivity activity, String name, long id) {
    this.activity = activity;
    this.name = name;
    this.id = id;

  }

  @Override
  public final void run() {
    activity.tabDataSource.removeNamedEntry(name, id);
    activity.listAdapter.refresh();
  }
}
