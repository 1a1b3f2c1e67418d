/*
 * When the overlay closes, shows the browsers tutorial at once if its view exists, otherwise
 * scrolls the list toward it and lets SecondScrollStopListener show the tutorial once scrolling
 * settles.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.tutorial.HelpOverlay;
import com.lorvirel.playerprp.tutorial.HelpOverlayListenerBase;

/**
 * Tutorial listener that scrolls the list to the browsers entry before showing its tutorial.
 */
final class ScrollToIndexListener extends HelpOverlayListenerBase {
  final BrowsingActivity browsingActivity;

  ScrollToIndexListener(BrowsingActivity browsingActivity) {
    super();
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void onResult(HelpOverlay overlay) {
    super.onResult(overlay);
    if (browsingActivity.getBrowsersView() == null) {
      int topView = 0;
      int topPosition = browsingActivity.listAdapter.getBrowsersPosition();
      // Scrolling up, the target sits up to 3 rows above the entry; scrolling down, up to 3 rows
      // past it within the browsers count. E.g. entry 10, count 2: up gives 7, down gives 10 +
      // min(3, 1) = 11.
      if (browsingActivity.listView.getFirstVisiblePosition() > topPosition) {
        topView = Math.max(0, topPosition - 3);
      } else {
        topView = topPosition + Math.min(3, browsingActivity.listAdapter.getBrowsersCount() - 1);
      }
      browsingActivity.listView.setOnScrollListener(new SecondScrollStopListener(this, topView));
      browsingActivity.listView.smoothScrollToPosition(topView);
    } else {
      browsingActivity.showBrowsersTutorial();
    }
  }

}
