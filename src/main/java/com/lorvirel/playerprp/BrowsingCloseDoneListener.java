/*
 * Help-overlay callback that, once the target is tapped, runs the base handling, clears the
 * activity's current tutorial reference and moves on to the sliding tutorial.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class BrowsingCloseDoneListener extends HelpOverlayListenerBase {
    final BrowsingActivity activity;

    BrowsingCloseDoneListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTargetClick(HelpOverlay overlay) {
        super.onTargetClick(overlay);
        activity.currentTutorial = null;
        activity.showSlidingTutorial();
    }
}
