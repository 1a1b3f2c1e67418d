/*
 * On connect, stores the playback service proxy in the activity and refreshes track info. If a
 * track is loaded, it also refreshes the repeat, shuffle and pause buttons; otherwise it closes
 * the lock screen. On disconnect, it clears the proxy.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lorvirel.playerprp.MediaPlaybackServiceStub;

final class MusicServiceConnection implements ServiceConnection {

    final LockScreenActivity activity;

    MusicServiceConnection(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.playbackService = MediaPlaybackServiceStub.asInterface(ibinder);
        // Track info is refreshed before the check, so it runs even when the screen then closes.
        activity.updateTrackInfo();
        try {
            // No duration, not playing and no path means there is nothing to control, so the lock
            // screen closes.
            if (activity.playbackService.duration() == -1 && !activity.playbackService.isPlaying() && activity.playbackService.getPath() == null) {
                activity.dismissAndFinish();
                return;
            }
            activity.updateRepeatButton();
            activity.updateShuffleButton();
            activity.updatePauseButton();
        } catch (RemoteException exception) {
            Log.e("LockScreenActivity", "Failed to onServiceConnected(): ", exception);
            activity.dismissAndFinish();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // The proxy is cleared so that SwipeGestureListener and RatingChangeListener see null and
        // do nothing.
        activity.playbackService = null;
    }

}
