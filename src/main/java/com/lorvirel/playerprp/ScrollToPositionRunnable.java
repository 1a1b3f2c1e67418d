/*
 * Brings the favorites entry into view before its tutorial: shows the tutorial at once if the
 * entry's view exists, otherwise installs ScrollStopListener and smooth-scrolls to a target near
 * the entry.
 */
package com.lorvirel.playerprp;

final class ScrollToPositionRunnable implements Runnable {
  final BrowsingActivity browsingActivity;

  ScrollToPositionRunnable(BrowsingActivity browsingActivity) {
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void run() {
    if (browsingActivity.getFavoritesView() == null) {
      int topView = 0;
      int topPosition = browsingActivity.listAdapter.getFavoritesPosition();
      // E.g. entry 10 with first visible 20 gives max(0, 7) = 7; with first visible 0 and 5
      // favorites, 10 + min(3, 4) = 13.
      if (browsingActivity.listView.getFirstVisiblePosition() > topPosition) {
        topView = Math.max(0, topPosition - 3);
      } else {
        topView = topPosition + Math.min(3, browsingActivity.listAdapter.getFavoritesCount() - 1);
      }
      browsingActivity.listView.setOnScrollListener(new ScrollStopListener(this, topView));
      browsingActivity.listView.smoothScrollToPosition(topView);
    } else {
      browsingActivity.showFavoritesTutorial();
    }
  }
}
