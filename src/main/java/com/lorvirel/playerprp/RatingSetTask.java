/*
 * Runnable that sends one rating to the service it was created with and logs any failure rather
 * than letting it escape.
 */
package com.lorvirel.playerprp;

import android.util.Log;

final class RatingSetTask implements Runnable {
    final RatingBarListener owner;
    final IPlaybackService service;
    final int rating;

    RatingSetTask(RatingBarListener owner, IPlaybackService service, int rating) {
        this.owner = owner;
        // The service is fixed at creation, so a later change to the activity's service does not
        // affect this task.
        this.service = service;
        this.rating = rating;
    }

    @Override
    public final void run() {
        try {
            // The rounded rating is passed to setRating() as it stands.
            service.setRating(rating);
        } catch (Exception ex) {
            Log.e("MediaPlaybackActivity", "Failed to set rating: ", ex);
        }
    }
}
