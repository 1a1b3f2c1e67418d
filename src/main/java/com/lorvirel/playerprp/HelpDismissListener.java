package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpDismissListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	HelpDismissListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(HelpOverlay overlay) {
		super.onDismiss(overlay);
		// Calls access$6600 after the base dismissal handling has run.
		MediaPlaybackActivity.access$6600(activity);
	}
}
