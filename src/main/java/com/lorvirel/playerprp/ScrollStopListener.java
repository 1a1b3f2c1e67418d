/*
 * Waits for the smooth scroll started by ScrollToPositionRunnable to reach its target, then
 * removes itself from the list view and shows the favorites tutorial.
 */
package com.lorvirel.playerprp;

import android.widget.AbsListView;

final class ScrollStopListener implements AbsListView.OnScrollListener {
  final ScrollToPositionRunnable parent;
  final int targetPosition;
  private boolean scrolled;

  ScrollStopListener(ScrollToPositionRunnable parent, int topView) {
    this.parent = parent;
    this.targetPosition = topView;
  }


  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    // True when the target is the first visible row or the second to last; e.g. first 5 with 10
    // visible makes row 13 count.
    if (firstVisibleItem == targetPosition ||
        targetPosition == firstVisibleItem + visibleItemCount - 2) {
      this.scrolled = true;
    }
  }

  @Override
  public final void onScrollStateChanged(AbsListView view,
      int scrollState) {
    if (scrolled && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
      parent.browsingActivity.listView.setOnScrollListener(null);
      parent.browsingActivity.showFavoritesTutorial();
    }
  }
}
