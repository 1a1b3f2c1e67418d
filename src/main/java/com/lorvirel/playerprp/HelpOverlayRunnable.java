package com.lorvirel.playerprp;

import android.graphics.Rect;
import android.graphics.Typeface;

import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayBuilder;

/**
 * Shows the first player help overlay. Dismissing it continues through HelpOverlayListener.
 */
final class HelpOverlayRunnable implements Runnable {
	final MediaPlaybackActivity activity;

	HelpOverlayRunnable(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Highlights the album art view, or the fallback view when albumArtView is null.
		final Rect rect = MusicUtils.getScreenRect(activity.albumArtView != null ? activity.albumArtView : activity.albumArtFallback);
		final String titleText = activity.getString(R.string.help_player_title);
		final String contentText = activity.getString(R.string.help_player_content);
		// Kept in activity.helpDialog until HelpFinishListener clears it at the end of the help
		// sequence.
		activity.helpDialog = HelpOverlay.show(activity,
				HelpOverlayBuilder
						.create(rect, titleText, contentText)
						.setTitleColor(activity.themeSettings.getListBackgroundColor2())
						.setTitleBold()
						.setTextColor(activity.themeSettings.getPlayerProColor2())
						.setTextBold()
						.setButtonColor(activity.themeSettings.getHighlightColor2())
						.setButtonBold()
						.setCircleColor(activity.themeSettings.getContrastTextColor())
						.setCircleBold()
						.setTypeface(Typeface.SANS_SERIF)
						.useCenteredText()
						.useOvalHighlight()
						.useTransparentBackground()
						.setCancelable(true)
						.setOffset(80),
				new HelpOverlayListener(this));
	}
}
