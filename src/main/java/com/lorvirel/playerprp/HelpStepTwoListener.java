/*
 * Help overlay listener that, after the base target-click handling, moves the tour on by asking
 * the activity to show the shortcuts help.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpStepTwoListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	HelpStepTwoListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
		activity.showShortcutsHelp();
	}
}
