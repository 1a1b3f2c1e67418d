/*
 * Calls the browsing activity's publishQuery each time it runs, carrying no state of its own
 * beyond the activity.
 */
package com.lorvirel.playerprp;

final class RefreshSearchRunnable implements Runnable {
  final BrowsingActivity browsingActivity;

  RefreshSearchRunnable(BrowsingActivity browsingActivity) {
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void run() {
    browsingActivity.publishQuery();
  }
}
