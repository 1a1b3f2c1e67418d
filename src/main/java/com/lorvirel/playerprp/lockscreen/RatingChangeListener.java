/*
 * Sends rating bar changes made by the user to the playback service as a task on the activity's
 * scheduler, keeping the remote call off the UI thread.
 */
package com.lorvirel.playerprp.lockscreen;

import android.util.Log;
import android.widget.RatingBar;

import com.lorvirel.playerprp.IPlaybackService;

import java.util.concurrent.RejectedExecutionException;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {

    final LockScreenActivity activity;

    RatingChangeListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar,
            float rating, boolean fromUser) {
        IPlaybackService service = activity.playbackService;
        // A rating set in code, such as LockScreenHandler showing a fetched rating, reports
        // fromUser false, so it is not written back.
        if (fromUser) {
            if (service != null) {
                try {
                    // Math.round rounds halves up, so 3.5 stars becomes 4.
                    int setRating = Math.round(ratingBar.getRating());
                    activity.scheduler.submit(new SetRatingRunnable(this, service, setRating));
                } catch (RejectedExecutionException exception) {
                    Log.e("LockScreenActivity", "Failed to submit SET rating req: ", exception);
                }
            }
        }

    }

}
