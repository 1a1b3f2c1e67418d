/*
 * Gesture listener in which a double tap toggles play and pause, and a confirmed single tap shows
 * or hides the quick actions depending on quickActionsVisible. Neither handler consumes the event.
 */
package com.lorvirel.playerprp;

import android.view.MotionEvent;

final class DoubleTapListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final MediaPlaybackActivity activity;

    DoubleTapListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        activity.playOrPause();
        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        if (!activity.quickActionsVisible) {
            MediaPlaybackActivity.showQuickActions(activity);
            return false;
        } else {
            MediaPlaybackActivity.hideQuickActions(activity);
            return false;
        }
    }
}
