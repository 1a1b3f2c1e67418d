/*
 * Runnable that TrackSwipeListener submits to the thread pool to go to the previous track off the
 * UI thread. Any exception, including one from a null service, is logged rather than thrown.
 */
package com.lorvirel.playerprp;

import android.util.Log;

final class PrevTrackRunnable implements Runnable {
    final TrackSwipeListener trackListener;

    PrevTrackRunnable(TrackSwipeListener swipeListener) {
        trackListener = swipeListener;
    }

    @Override
    public final void run() {
        try {
            trackListener.activity.playbackService.prev();
        } catch (Exception e) {
            Log.e("MediaPlaybackActivity", "Failed to go to prev(): ", e);
        }
    }
}
