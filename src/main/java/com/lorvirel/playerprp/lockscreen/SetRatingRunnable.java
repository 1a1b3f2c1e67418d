/*
 * Carries one rounded rating from RatingChangeListener to the playback service on the scheduler
 * thread. A RemoteException is logged and the rating is lost.
 */
package com.lorvirel.playerprp.lockscreen;

import android.os.RemoteException;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;

final class SetRatingRunnable implements Runnable {

    final RatingChangeListener listener;
    final IPlaybackService service;
    final int rating;

    SetRatingRunnable(RatingChangeListener listener, IPlaybackService service, int rating) {
        this.listener = listener;
        this.service = service;
        this.rating = rating;
    }

    @Override
    public final void run() {
        try {
            // The service proxy was captured when the task was built, so a later disconnect does
            // not change which proxy is called.
            service.setRating(rating);
        } catch (RemoteException exception) {
            Log.e("LockScreenActivity", "Failed to set rating: ", exception);
        }
    }

}
