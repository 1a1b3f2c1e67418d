/*
 * Thread-pool job for the Next button. It reads the activity's service when it runs, calls next(),
 * and logs any exception instead of rethrowing it.
 */
package com.lorvirel.playerprp;

import android.util.Log;

final class NextTask implements Runnable {
    final NextClickListener owner;

    NextTask(NextClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            owner.activity.playbackService.next();
        } catch (Exception ex) {
            Log.e("MediaPlaybackActivity", "Failed to go to next(): ", ex);
        }
    }
}
