/*
 * Moves the ripple of a touched view's background to the touch point. It returns false, so the
 * touch still reaches normal click handling. The adapter attaches it only on API 21 and up, where
 * setHotspot exists.
 */
package com.lorvirel.playerprp.composer;

import android.support.v4.widget.SimpleCursorAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class RippleTouchListener implements View.OnTouchListener {
    final SimpleCursorAdapter adapter;

    RippleTouchListener(SimpleCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.getBackground().setHotspot(event.getX(), event.getY());
        return false;
    }
}
