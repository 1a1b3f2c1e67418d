/*
 * Thread-pool job for the Prev button. It reads the activity's service when it runs, calls prev(),
 * and logs any exception instead of rethrowing it.
 */
package com.lorvirel.playerprp;

import android.util.Log;

final class PrevTask implements Runnable {
    final PrevClickListener owner;

    PrevTask(PrevClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            owner.activity.playbackService.prev();
        } catch (Exception ex) {
            Log.e("MediaPlaybackActivity", "Failed to go to prev(): ", ex);
        }
    }
}
