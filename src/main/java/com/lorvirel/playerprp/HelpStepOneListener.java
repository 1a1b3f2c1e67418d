package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpStepOneListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	HelpStepOneListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(HelpOverlay overlay) {
		super.onDismiss(overlay);
		// Chains to the volume help step once this overlay is dismissed.
		activity.showVolumeHelp();
	}
}
