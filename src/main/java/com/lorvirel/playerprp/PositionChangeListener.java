/*
 * Repeat listener that passes each repeat to rewindRepeat, with the count placed before the
 * duration.
 */
package com.lorvirel.playerprp;

final class PositionChangeListener implements RepeatListener {
	final MediaPlaybackActivity activity;

	PositionChangeListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRepeat(long howlong, int repcnt) {
		MediaPlaybackActivity.rewindRepeat(activity, repcnt, howlong);
	}
}
