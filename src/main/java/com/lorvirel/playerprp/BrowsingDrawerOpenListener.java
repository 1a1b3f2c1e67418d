/*
 * Sliding-menu callback that notifies the drawer helper under the same back-stack and enabled
 * checks as the other drawer listeners, then resumes any tutorial in progress inside the drawer.
 */
package com.lorvirel.playerprp;

final class BrowsingDrawerOpenListener implements com.jeremyfeinstein.slidingmenu.lib.q {
    final BrowsingActivity activity;

    BrowsingDrawerOpenListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        if (!activity.backStacked && activity.slidingMenuEnabled) {
            activity.drawerHelper.onDrawerOpened(activity.slidingMenu);
        }
        if (activity.currentTutorial != null) {
            BrowsingActivity.continueTutorialInDrawer(activity);
        }
    }
}
