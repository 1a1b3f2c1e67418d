package com.lorvirel.playerprp;

import com.lorvirel.playerprp.tutorial.HelpOverlay;
import com.lorvirel.playerprp.tutorial.HelpOverlayListenerBase;

/**
 * Tutorial listener that clears the current tutorial and moves on to the next step.
 */
final class ClearSelectionListener extends HelpOverlayListenerBase {

  final BrowsingActivity browsingActivity;

  ClearSelectionListener(BrowsingActivity browsingActivity) {
    super();
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void onResult(HelpOverlay overlay) {
    super.onResult(overlay);
    // The tutorial is cleared first, so none is marked active while the now playing tutorial is
    // hidden.
    browsingActivity.currentTutorial = null;
    browsingActivity.showPlayPauseTip();
  }
}
