/*
 * Runnable that TrackSwipeListener submits to the thread pool to skip to the next track off the UI
 * thread. Any exception, including one from a null service, is logged rather than thrown.
 */
package com.lorvirel.playerprp;

import android.util.Log;

final class NextTrackRunnable implements Runnable {
    final TrackSwipeListener trackListener;

    NextTrackRunnable(TrackSwipeListener swipeListener) {
        trackListener = swipeListener;
    }

    @Override
    public final void run() {
        try {
            trackListener.activity.playbackService.next();
        } catch (Exception e) {
            Log.e("MediaPlaybackActivity", "Failed to go to next(): ", e);
        }
    }
}
