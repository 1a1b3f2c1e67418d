/*
 * Handles a sliding-menu callback on the activity: it leaves drawer edit mode if it is active,
 * refreshes the current fragment, then notifies the drawer helper.
 */
package com.lorvirel.playerprp;

final class BrowsingDrawerCloseListener implements com.jeremyfeinstein.slidingmenu.lib.o {
    final BrowsingActivity activity;

    BrowsingDrawerCloseListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        if (activity.drawerEditMode) {
            activity.drawerEditMode = false;
            activity.editSlidingButton.setSelected(false);
            activity.listAdapter.setEditMode(false);
        }
        activity.currentFragment.refresh();
        // The helper is skipped while a back stack entry is shown or the sliding menu is disabled.
        if (!activity.backStacked && activity.slidingMenuEnabled) {
            activity.drawerHelper.onDrawerClosed(activity.slidingMenu);
        }
    }
}
