package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class PlayHelpStepListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;


	PlayHelpStepListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
		if (activity.slidingPanel != null) {
			activity.slidingPanel.collapsePanel();
		} else {
			// Without a sliding panel, now playing is toggled through its click listener.
			// The equalizer's help then shows right away, with no delay.
			activity.panelToggleListener.onClick(activity.nowPlayingButton);
			MediaPlaybackActivity.showEqualizerHelp(activity);
		}
	}
}
