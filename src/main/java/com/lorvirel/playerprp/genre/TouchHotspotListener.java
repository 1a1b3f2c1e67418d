/*
 * Moves the background drawable's touch hotspot, such as a ripple's origin, to the touch point on
 * the cell's checkmark view. The adapter attaches it only on API 21 and later. It returns false so
 * the touch still reaches normal click handling.
 */
package com.lorvirel.playerprp.genre;

import android.support.v4.widget.SimpleCursorAdapter;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
/*package pkg*/ final class TouchHotspotListener implements View.OnTouchListener {
	final SimpleCursorAdapter adapter;

	TouchHotspotListener(SimpleCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent ev) {
		Drawable bg = v.getBackground();
		bg.setHotspot(ev.getX(), ev.getY());
		return false;
	}
}
