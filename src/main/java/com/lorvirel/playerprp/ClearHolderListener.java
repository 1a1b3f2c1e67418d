package com.lorvirel.playerprp;

import com.lorvirel.playerprp.tutorial.HelpOverlay;
import com.lorvirel.playerprp.tutorial.HelpOverlayListenerBase;

/**
 * Tutorial listener that clears the current tutorial and closes the sliding menu.
 */
final class ClearHolderListener extends HelpOverlayListenerBase {

  final BrowsingActivity browsingActivity;

  ClearHolderListener(BrowsingActivity browsingActivity) {
    super();
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void onResult(HelpOverlay overlay) {
    super.onResult(overlay);
    // The tutorial is cleared before the menu closes, so none is marked active once this step
    // ends.
    browsingActivity.currentTutorial = null;
    browsingActivity.slidingMenu.closeMenu();
  }
}
