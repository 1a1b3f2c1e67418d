/*
 * Handles a Next button click by calling next() on the activity's playback service. With a Cast
 * session connected or connecting, the call runs directly in onClick. Otherwise a NextTask on the
 * shared thread pool makes the call.
 */
package com.lorvirel.playerprp;

import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.framework.CastState;

/**
 * NextClickListener - The Next button implementation
 */
final class NextClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    NextClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.playbackService == null) {
            return;
        }

        // A null castContext counts as not connected.
        boolean castConnected = activity.castContext != null &&
                (activity.castContext.getCastState() == CastState.CONNECTED ||
                        activity.castContext.getCastState() == CastState.CONNECTING);
        if (castConnected) {
            try {
                activity.playbackService.next();
            } catch (Exception ex) {
                Log.e("MediaPlaybackActivity", "Failed to go to next(): ", ex);
            }
        } else {
            // Without a cast session the call runs on the thread pool.
            MediaPlaybackActivity.threadPool.submit(new NextTask(this));
        }
    }
}
