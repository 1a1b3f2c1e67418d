package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class PlayHelpStepListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;


	PlayHelpStepListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onDismiss(HelpOverlay overlay) {
		super.onDismiss(overlay);
		if (activity.slidingPanel != null) {
			activity.slidingPanel.collapse();
		} else {
			// Without a sliding panel, now playing is toggled through its click listener.
			// access$7900 is then called right away, with no delay.
			activity.nowPlayingClickListener.onClick(activity.nowPlayingButton);
			MediaPlaybackActivity.access$7900(activity);
		}
	}
}
