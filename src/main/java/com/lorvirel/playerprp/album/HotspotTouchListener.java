package com.lorvirel.playerprp.album;

import android.support.v4.widget.SimpleCursorAdapter;
import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touch information to the Drawable background to display
 * the ripple/highlight at the correct location.
 * 
 */
final class HotspotTouchListener implements View.OnTouchListener {
	private final SimpleCursorAdapter adapter;

	HotspotTouchListener(SimpleCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	@TargetApi(21)
	public final boolean onTouch(View v, MotionEvent event) {
		// Sets the hotspot on the background drawable
		v.getBackground().setHotspot(event.getX(), event.getY());
		// Returning false lets the touch continue to the view's own handling. The adapter installs
		// this listener only on API 21 and later.
		return false;
	}
}
