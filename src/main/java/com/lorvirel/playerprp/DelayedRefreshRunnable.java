/*
 * Refreshes the activity's list adapter, reaching the activity through the UpdateTitleRunnable
 * that posted it.
 */
package com.lorvirel.playerprp;

final class DelayedRefreshRunnable implements Runnable {
  final UpdateTitleRunnable parent;

  DelayedRefreshRunnable(UpdateTitleRunnable parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
    parent.activity.listAdapter.refresh();
  }
}
