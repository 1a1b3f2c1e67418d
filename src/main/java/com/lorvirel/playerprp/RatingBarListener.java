/*
 * Sends user-made RatingBar changes to the playback service by queueing a RatingSetTask on the
 * activity's scheduler. Changes made by code, or made while playbackService is null, are ignored.
 */
package com.lorvirel.playerprp;

import android.util.Log;
import android.widget.RatingBar;

import java.util.concurrent.RejectedExecutionException;

/**
 * RatingBarListener - Notify the service that rating has been changed by user
 */
final class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
    final MediaPlaybackActivity activity;

    RatingBarListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The service is read once, so the null check and the queued task use the same reference.
        IPlaybackService service = activity.playbackService;
        if (fromUser && service != null) {
            try {
                // The float rating is rounded to the nearest int: 3.5 becomes 4 and 2.4 becomes 2.
                int _rating = Math.round(ratingBar.getRating());
                MediaPlaybackActivity.scheduler.submit(new RatingSetTask(this, service, _rating));
            } catch (RejectedExecutionException ex) {
                Log.e("MediaPlaybackActivity", "Failed to submit SET rating req: ", ex);
            }
        }
    }
}
