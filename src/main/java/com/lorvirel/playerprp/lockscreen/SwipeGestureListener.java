/*
 * Gesture callbacks for the lock screen: a double tap toggles play/pause, and horizontal flings
 * change tracks. A fling counts only if its vertical drift stays below maxVerticalOffset and its
 * horizontal travel passes minXDistance faster than 1000 pixels per second. A fling to the right
 * goes to the previous track and one to the left to the next.
 */
package com.lorvirel.playerprp.lockscreen;

import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    final LockScreenActivity activity;
    final int maxVerticalOffset;
    final int minXDistance;

    SwipeGestureListener(LockScreenActivity activity, int maxVerticalOffset, int minXDistance) {
        super();
        this.activity = activity;
        this.maxVerticalOffset = maxVerticalOffset;
        this.minXDistance = minXDistance;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        activity.doPauseResume();
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        try {
            if (activity.playbackService == null) {
                return false;
            }
            // With maxVerticalOffset 250, a drift of exactly 250 pixels already rejects the fling.
            if (Math.abs(motionEvent2.getY() - motionEvent1.getY()) >= maxVerticalOffset) {
                return false;
            }
            // With minXDistance 120, a fling from x 100 to x 300 at 1500 px/s travels 200 and
            // calls prev.
            if (motionEvent2.getX() - motionEvent1.getX() > minXDistance && velocityX > 1000F) {
                try {
                    activity.playbackService.prev();
                    return false;
                } catch (RemoteException exception) {
                    Log.e("LockScreenActivity", "Failed mService.prev(): ", exception);
                }
                return false;
            }
            // The leftward check mirrors the rightward one, using negative travel and velocity.
            if (motionEvent2.getX() - motionEvent1.getX() < -minXDistance && velocityX < -1000F) {
                try {
                    activity.playbackService.next();
                } catch (RemoteException exception) {
                    Log.e("LockScreenActivity", "Failed mService.next(): ", exception);
                }
            }
        } catch (Exception exception) {
            Log.e("LockScreenActivity", "Failed in onFling(..): ", exception);
        }
        return false;
    }

}
