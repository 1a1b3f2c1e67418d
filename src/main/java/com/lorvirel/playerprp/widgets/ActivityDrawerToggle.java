package com.lorvirel.playerprp.widgets;

import android.app.Activity;
import android.content.Context;

/**
 * Drawer indicator drawable that follows the drawer slide offset; its flag is
 * set when the drawer is fully open and cleared when it is fully closed.
 */
final class ActivityDrawerToggle extends android.support.v7.d.a.m implements SlideListener {
    private final Activity activity;

    public ActivityDrawerToggle(Activity activity, Context themedContext) {
        super(themedContext);
        this.activity = activity;
    }

    @Override
    public final void onSlide(float slideOffset) {
        // The flag changes only at exactly 1 or exactly 0. At any offset in between it keeps its
        // last value, and the offset itself is passed on every call.
        if (slideOffset == 1) {
            a(true);
        } else if (slideOffset == 0) {
            a(false);
        }
        a(slideOffset);
    }

}
