package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpOverlayListener extends HelpOverlayListenerBase {
	final HelpOverlayRunnable runnable;

	HelpOverlayListener(HelpOverlayRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onDismiss(HelpOverlay overlay) {
		super.onDismiss(overlay);
		// When now playing is closed, access$8400 runs first and access$6200 is delayed by
		// shortAnimTime. When it is open, access$6200 runs at once.
		if (!runnable.activity.nowPlayingOpen) {
			MediaPlaybackActivity.access$8400(runnable.activity);
			runnable.activity.uiHandler.postDelayed(new DelayedHelpRunnable(this), runnable.activity.shortAnimTime);
		} else {
			MediaPlaybackActivity.access$6200(runnable.activity);
		}
	}
}
