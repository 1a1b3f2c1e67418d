/*
 * Moves the view's background hotspot to each touch point, so a ripple-style background starts its
 * effect there, and returns false so the view still handles the touch.
 */
package com.lorvirel.playerprp.skin;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class BackgroundHotspotTouchListener implements View.OnTouchListener {

    final SkinHelper skinHost;

    BackgroundHotspotTouchListener(SkinHelper skinHost) {
        this.skinHost = skinHost;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getBackground().setHotspot(event.getX(), event.getY());
        return false;
    }
}
