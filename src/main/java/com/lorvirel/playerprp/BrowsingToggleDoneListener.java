/*
 * Help-overlay callback. When clearViews is set, it resets the now-playing bar on both tap and
 * dismissal: the bar is hidden, the artwork and texts are cleared and the play button is
 * deselected. Only a tap clears the current tutorial and continues to the sliding tutorial.
 */
package com.lorvirel.playerprp;

import android.view.View;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class BrowsingToggleDoneListener extends HelpOverlayListenerBase {
    final BrowsingActivity activity;
    /**
     * Set by the creator; false leaves the now-playing views untouched.
     */
    final boolean clearViews;

    BrowsingToggleDoneListener(BrowsingActivity activity, boolean v) {
        this.activity = activity;
        this.clearViews = v;
    }

    @Override
    public final void onTargetClick(HelpOverlay overlay) {
        super.onTargetClick(overlay);
        if (clearViews) {
            activity.nowPlayingBar.setVisibility(View.GONE);
            activity.nowPlayingArtwork.setImageDrawable(null);
            activity.nowPlayingArtistView.setText("");
            activity.nowPlayingTitleView.setText("");
            activity.playPauseButton.setSelected(false);
        }
        activity.currentTutorial = null;
        activity.showSlidingTutorial();
    }

    @Override
    public final void onTargetDismissed(HelpOverlay overlay, boolean softReset) {
        super.onTargetDismissed(overlay, softReset);
        if (clearViews) {
            activity.nowPlayingBar.setVisibility(View.GONE);
            activity.nowPlayingArtwork.setImageDrawable(null);
            activity.nowPlayingArtistView.setText("");
            activity.nowPlayingTitleView.setText("");
            activity.playPauseButton.setSelected(false);
        }
    }
}
