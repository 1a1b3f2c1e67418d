/*
 * Runnable that, when run, only updates the activity's action bar logo.
 */
package com.lorvirel.playerprp;

final class BrowsingUpdateRunnable implements Runnable {
    final BrowsingActivity activity;

    BrowsingUpdateRunnable(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateActionBarLogo();
    }
}
