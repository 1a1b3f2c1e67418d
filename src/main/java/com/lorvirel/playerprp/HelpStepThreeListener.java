/*
 * Help overlay listener that, after the base target-click handling, moves the tour on by asking
 * the activity to show the context help.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpStepThreeListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	HelpStepThreeListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
		activity.showContextHelp();
	}
}
