/*
 * Completion callback for the overlay built by BrowsingHelpTipRunnable; it reaches the activity
 * through that runnable, clears the current tutorial and chains to the search tip.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class BrowsingHelpDoneListener extends HelpOverlayListenerBase {
    final BrowsingHelpTipRunnable owner;

    BrowsingHelpDoneListener(BrowsingHelpTipRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onTargetClick(HelpOverlay overlay) {
        super.onTargetClick(overlay);
        owner.activity.currentTutorial = null;
        BrowsingActivity.showSearchTip(owner.activity);
    }
}
