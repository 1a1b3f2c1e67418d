/*
 * Handles the close of a tutorial help overlay by running the base handling first and then opening
 * the activity's sliding menu.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.tutorial.HelpOverlay;
import com.lorvirel.playerprp.tutorial.HelpOverlayListenerBase;

/**
 * Tutorial listener that opens the sliding menu.
 */
final class BrowsingUpdateListener extends HelpOverlayListenerBase {
  final BrowsingActivity browsingActivity;

  BrowsingUpdateListener(BrowsingActivity browsingActivity) {
    super();
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void onResult(HelpOverlay overlay) {
    super.onResult(overlay);
    browsingActivity.slidingMenu.openMenu();
  }
}
