package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpOverlayListener extends HelpOverlayListenerBase {
	final HelpOverlayRunnable runnable;

	HelpOverlayListener(HelpOverlayRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
		// When the quick actions are hidden, they are shown first and the rating help is delayed by
		// shortAnimTime. When they are shown, the rating help runs at once.
		if (!runnable.activity.quickActionsVisible) {
			MediaPlaybackActivity.showQuickActions(runnable.activity);
			runnable.activity.uiHandler.postDelayed(new DelayedHelpRunnable(this), runnable.activity.shortAnimTime);
		} else {
			MediaPlaybackActivity.showRatingHelp(runnable.activity);
		}
	}
}
