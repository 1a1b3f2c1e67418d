/*
 * Passes the slide value from a sliding-menu callback to the drawer helper, but only when no back
 * stack entry is shown and the sliding menu is enabled.
 */
package com.lorvirel.playerprp;

final class BrowsingDrawerSlideListener implements com.jeremyfeinstein.slidingmenu.lib.r {
    final BrowsingActivity activity;

    BrowsingDrawerSlideListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(float value) {
        if (!activity.backStacked && activity.slidingMenuEnabled) {
            activity.drawerHelper.onDrawerSlide(activity.slidingMenu, value);
        }
    }
}
