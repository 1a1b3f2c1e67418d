package com.lorvirel.playerprp;

import android.view.MotionEvent;
import android.view.View;

/*
 * Touch listener that passes on the touch events to the gesture detector.
 */
final class GestureTouchListener implements View.OnTouchListener {
    final MediaPlaybackActivity activity;


	GestureTouchListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}


	@Override
    public final boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        // Returning false lets the view keep handling the touch after the detector has seen it.
        return false;
    }
}
