package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class ControlHelpListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	ControlHelpListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(HelpOverlay overlay) {
		super.onDismiss(overlay);
		if (activity.slidingPanel != null) {
			activity.slidingPanel.expand(); 
		} else {
			// Without a sliding panel, a click on the now-playing button is simulated, and
			// access$7800 runs shortAnimTime later.
			activity.nowPlayingClickListener.onClick(activity.nowPlayingButton);
			activity.uiHandler.postDelayed(new DeferredControlHelpRunnable(this), activity.shortAnimTime);
		}
	}
}
