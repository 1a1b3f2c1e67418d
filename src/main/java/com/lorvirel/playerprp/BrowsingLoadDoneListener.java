/*
 * Help-overlay callback that, on a tap of the target, runs the base handling, clears the current
 * tutorial and chains to the now-playing tip.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class BrowsingLoadDoneListener extends HelpOverlayListenerBase {
    final BrowsingActivity activity;

    BrowsingLoadDoneListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTargetClick(HelpOverlay overlay) {
        super.onTargetClick(overlay);
        activity.currentTutorial = null;
        BrowsingActivity.showNowPlayingTip(activity);
    }
}
