package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpDismissListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	HelpDismissListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
		// Shows the now-playing button's help after the base dismissal handling has run.
		MediaPlaybackActivity.showNowPlayingButtonHelp(activity);
	}
}
