/*
 * Like the background variant, sets the view's background hotspot to each touch point for
 * ripple-style feedback and returns false so the view's normal touch handling still runs.
 */
package com.lorvirel.playerprp.skin;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class HotspotTouchListener implements View.OnTouchListener {

    final SkinHelper skinHost;

    HotspotTouchListener(SkinHelper skinHost) {
        this.skinHost = skinHost;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getBackground().setHotspot(event.getX(), event.getY());
        return false;
    }
}
