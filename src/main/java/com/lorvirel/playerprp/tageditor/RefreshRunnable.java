package com.lorvirel.playerprp.tageditor;

/**
 * Wraps updateBackground so the call can be queued as a Runnable instead of made directly.
 */
final class RefreshRunnable implements Runnable {
    final EditActivity activity;

    RefreshRunnable(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateBackground();
    }
}
