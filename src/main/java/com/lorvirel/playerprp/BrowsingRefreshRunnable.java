/*
 * Posted by BrowsingItemClickListener after a content switch; it collapses search, updates the
 * action bar logo and then calls slidingMenu.c() on the activity.
 */
package com.lorvirel.playerprp;

final class BrowsingRefreshRunnable implements Runnable {
    final BrowsingItemClickListener parent;

    BrowsingRefreshRunnable(BrowsingItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.activity.collapseSearch();
        parent.activity.updateActionBarLogo();
        parent.activity.slidingMenu.c();
    }
}
