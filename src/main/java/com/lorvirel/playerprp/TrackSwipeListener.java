package com.lorvirel.playerprp;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.google.android.gms.cast.framework.CastState;

/**
 * Turns one-page swipes into next and previous track commands.
 */
final class TrackSwipeListener extends ViewPager.SimpleOnPageChangeListener {
    final MediaPlaybackActivity activity;

    TrackSwipeListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onPageSelected(int position) {
        if (activity.playbackService == null) {
            return;
        }
        // Only moves of exactly one page act. Any other jump leaves the current page index unchanged,
        // so the next move is measured from the old page.
        int j = position;
        j -= activity.currentPageIndex;
        boolean casting = false;
        if (activity.castContext != null && (activity.castContext.getCastState() == CastState.CONNECTED || activity.castContext.getCastState() == CastState.CONNECTING)) {
            casting = true;
        }
        // While casting the track changes directly, otherwise on the thread pool
        if (j == 1) {
            if (casting) {
                try {
                    activity.playbackService.next();
                } catch (Exception e) {
                    Log.e("MediaPlaybackActivity", "Failed to go to next(): ", e);
                }
            } else {
                MediaPlaybackActivity.threadPool.submit(new NextTrackRunnable(this));
            }
            activity.currentPageIndex = position;
        } else if (j == -1) {
            if (casting) {
                try {
                    activity.playbackService.prev();
                } catch (Exception e) {
                    Log.e("MediaPlaybackActivity", "Failed to go to prev(): ", e);
                }
            } else {
                MediaPlaybackActivity.threadPool.submit(new PrevTrackRunnable(this));
            }
            activity.currentPageIndex = position;
        }
    }
}
