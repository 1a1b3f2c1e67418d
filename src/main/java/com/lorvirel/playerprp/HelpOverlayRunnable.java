/*
 * Shows the player help overlay, targeting the album art area, and stores it in the activity's
 * helpDialog. Its colors come from the theme settings. A click on its target goes to a
 * HelpOverlayListener built around this runnable, which reaches the activity through it.
 */
package com.lorvirel.playerprp;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayBuilder;

final class HelpOverlayRunnable implements Runnable {
	final MediaPlaybackActivity activity;

	HelpOverlayRunnable(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Highlights the album art view, or the pager when albumArtView is null.
		final Rect rect = MusicUtils.getScreenRect(activity.albumArtView != null ? activity.albumArtView : activity.viewPager);
		final String titleText = activity.getString(R.string.help_player_title);
		final String contentText = activity.getString(R.string.help_player_content);
		// Each color setter is followed by its matching apply call; the target circle has radius
		// 80, is tinted and is drawn transparent.
		activity.helpDialog = HelpOverlay.show(activity,
				HelpOverlayBuilder
						.forBounds(rect, titleText, contentText)
						.outerCircleColor(activity.themeSettings.getListBgColor())
						.applyOuterCircleColor()
						.targetCircleColor(activity.themeSettings.getPlayerProColor())
						.applyTargetCircleColor()
						.titleTextColor(activity.themeSettings.getHighlightColor())
						.applyTitleTextColor()
						.descriptionTextColor(activity.themeSettings.getContrastingTextColor())
						.applyDescriptionTextColor()
						.textTypeface(Typeface.SANS_SERIF)
						.drawShadow()
						.cancelable()
						.tintTarget()
						.transparentTarget(true)
						.targetRadius(80),
				new HelpOverlayListener(this));
	}
}
