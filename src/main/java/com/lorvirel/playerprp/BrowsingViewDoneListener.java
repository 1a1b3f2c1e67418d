/*
 * Help-overlay callback that keeps a view given at creation; tapping the target runs the base
 * handling, clears the current tutorial and passes that view to showEditTip.
 */
package com.lorvirel.playerprp;

import android.view.View;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class BrowsingViewDoneListener extends HelpOverlayListenerBase {
    final BrowsingActivity activity;
    final View view;

    BrowsingViewDoneListener(BrowsingActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onTargetClick(HelpOverlay overlay) {
        super.onTargetClick(overlay);
        activity.currentTutorial = null;
        BrowsingActivity.showEditTip(activity, view);
    }
}
