/*
 * Help overlay listener that, after the base target-click handling, hides the quick actions if
 * they are showing and clears the activity's helpDialog reference.
 */
package com.lorvirel.playerprp;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;

final class HelpFinishListener extends HelpOverlayListenerBase {
	final MediaPlaybackActivity activity;

	HelpFinishListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
		if (activity.quickActionsVisible) {
			MediaPlaybackActivity.hideQuickActions(activity);
		}
		activity.helpDialog = null;
	}
}
