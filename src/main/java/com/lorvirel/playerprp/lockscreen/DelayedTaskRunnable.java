/*
 * A Runnable whose only job is to start the activity's artistArtWorker, which must be non-null
 * when it runs.
 */
package com.lorvirel.playerprp.lockscreen;

final class DelayedTaskRunnable implements Runnable {

    final LockScreenActivity activity;

    DelayedTaskRunnable(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.artistArtWorker.start();
    }

}
