package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class ControlHelpListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	ControlHelpListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
		if (activity.slidingPanel != null) {
			activity.slidingPanel.expandPanel();
		} else {
			// Without a sliding panel, a click on the now-playing button is simulated, and
			// the list help shows shortAnimTime later.
			activity.panelToggleListener.onClick(activity.nowPlayingButton);
			activity.uiHandler.postDelayed(new DeferredControlHelpRunnable(this), activity.shortAnimTime);
		}
	}
}
