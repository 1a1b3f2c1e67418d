/*
 * Reads the current rating off the UI thread with up to two attempts 100 ms apart, and posts the
 * first available value to uiHandler as message 2.
 */
package com.lorvirel.playerprp.lockscreen;

import android.os.Message;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;

final class RatingFetchRunnable implements Runnable {

    final LockScreenActivity activity;
    final IPlaybackService service;

    RatingFetchRunnable(LockScreenActivity activity, IPlaybackService service) {
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final void run() {
        for (int i = 0; i < 2; i++) {
            int rating;
            try {
                rating = service.getRating();
            } catch (Exception exception) {
                Log.e("LockScreenActivity", "Unexpected error in getRating(): ", exception);
                // Any exception ends the fetch with no retry.
                return;
            }
            // -1 means the rating is not available yet
            if (rating != -1) {
                Message message = activity.uiHandler.obtainMessage(2);
                message.obj = rating;
                activity.uiHandler.sendMessage(message);
                return;
            }
            // There is no sleep after the last attempt, so at most two calls and one wait happen;
            // if both return -1, nothing is posted.
            if (i != 1) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException exception) {
                    // An interruption ends the fetch quietly.
                    return;
                }
            }
        }
    }

}
