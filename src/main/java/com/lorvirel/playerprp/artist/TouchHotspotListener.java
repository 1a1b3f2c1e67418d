/*
 * From API 21, moves the touched view's background hotspot to the touch point so its feedback
 * starts where the finger is. It returns false so normal touch handling still runs, and it needs
 * the view to have a background.
 */
package com.lorvirel.playerprp.artist;

import android.support.v4.widget.SimpleCursorAdapter;
import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class TouchHotspotListener implements View.OnTouchListener {
    final SimpleCursorAdapter adapter;

    TouchHotspotListener(SimpleCursorAdapter a) {
        adapter = a;
    }
    
    @Override
    @TargetApi(21)
    public final boolean onTouch(View v, MotionEvent e) {
        v.getBackground().setHotspot(e.getX(), e.getY());
        return false;
    }
}
