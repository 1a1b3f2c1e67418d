package com.lorvirel.playerprp;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.framework.CastState;

/**
 * PrevClickListener - The Prev button implementation
 */
final class PrevClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    PrevClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clicks made before the service is bound do nothing.
        if (activity.playbackService == null) {
            return;
        }

        boolean castConnected = activity.castContext != null &&
                (activity.castContext.getCastState() == CastState.CONNECTED ||
                        activity.castContext.getCastState() == CastState.CONNECTING);
        if (castConnected) {
            try {
                // When position() is below 2000, prev() is called. Otherwise playback seeks
                // to 0 and progress is redrawn at once.
                if (activity.playbackService.position() < 2000L) {
                    activity.playbackService.prev();
                } else {
                    activity.playbackService.seek(0);
                    // The progress is refreshed right after the seek instead of waiting for the
                    // next scheduled update.
                    activity.refreshProgress();
                }
            } catch (RemoteException ex) {
                Log.e("MediaPlaybackActivity", "Failed to go to prev: ", ex);
            }
        } else {
            // Without a cast session the call runs on the thread pool.
            try {
                // The same threshold applies here, but only prev() is moved to the pool.
                // position() and the seek still run on the UI thread.
                if (activity.playbackService.position() < 2000L) {
                    MediaPlaybackActivity.threadPool.submit(new PrevTask(this));
                } else {
                    activity.playbackService.seek(0);
                    activity.refreshProgress();
                }
            } catch (RemoteException ex) {
                Log.e("MediaPlaybackActivity", "Failed to go to prev(): ", ex);
            }
        }
    }
}
