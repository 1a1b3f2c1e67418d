/*
 * Gesture listener in which a long press toggles play and pause. onSingleTapUp shows or hides the
 * quick actions straight away, without waiting to rule out a double tap.
 */
package com.lorvirel.playerprp;

import android.view.MotionEvent;

final class LongPressListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final MediaPlaybackActivity activity;

    LongPressListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        activity.playOrPause();
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        if (!activity.quickActionsVisible) {
            MediaPlaybackActivity.showQuickActions(activity);
            return false;
        } else {
            MediaPlaybackActivity.hideQuickActions(activity);
            return false;
        }
    }
}
