package com.lorvirel.playerprp;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener for single taps detected on the playback screen.
 */
final class PlaybackGestureListener extends GestureDetector.SimpleOnGestureListener {
	final MediaPlaybackActivity activity;

	PlaybackGestureListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	/**
	 * Branches on nowPlayingOpen as read at tap time. Returning false leaves the tap unconsumed by
	 * the detector.
	 */
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		if (!activity.nowPlayingOpen) {
			MediaPlaybackActivity.access$8400(activity);
		} else {
			MediaPlaybackActivity.access$10800(activity);
		}
		return false;
	}
}
