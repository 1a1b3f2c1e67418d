/*
 * Repeat listener that passes each repeat to forwardRepeat, with the count placed before the
 * duration.
 */
package com.lorvirel.playerprp;

final class ScrubChangeListener implements RepeatListener {
	final MediaPlaybackActivity activity;

	ScrubChangeListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRepeat(long howlong, int repcnt) {
		MediaPlaybackActivity.forwardRepeat(activity, repcnt, howlong);
	}
}
