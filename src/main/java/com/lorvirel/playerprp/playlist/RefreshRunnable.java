package com.lorvirel.playerprp.playlist;

/**
 * Runs the refresh of the outer activity.
 */
final class RefreshRunnable implements Runnable {
    final SPLEditActivity activity;

    /**
     * Ctor of <code>RefreshRunnable</code>.
     *
     * @param activity
     *            The outer activity
     */
    RefreshRunnable(SPLEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only forwards to the activity, on whichever thread runs this runnable.
        activity.refreshCount();
    }
}
