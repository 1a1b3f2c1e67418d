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
	 * Branches on quickActionsVisible as read at tap time. Returning false leaves the tap unconsumed by
	 * the detector.
	 */
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		if (!activity.quickActionsVisible) {
			MediaPlaybackActivity.showQuickActions(activity);
		} else {
			MediaPlaybackActivity.hideQuickActions(activity);
		}
		return false;
	}
}
