package com.lorvirel.playerprp;

import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * RatingTouchListener - Show toast on touch for impossible to edit ratings
 */
final class RatingTouchListener implements View.OnTouchListener {
    final MediaPlaybackActivity activity;

    RatingTouchListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Without a service the touch is not consumed, so the bar handles it as usual.
        if (activity.playbackService != null) {
            try {
                // When getAudioId() is anything but -1, the touch falls through so the bar can be
                // edited.
                if (activity.playbackService.getAudioId() != -1L) {
                    return false;
                }
            } catch (RemoteException ignored) {
                // If the query fails, the touch falls through to the bar and no toast is shown.
                return false;
            }
            // The toast is shown only on ACTION_UP, so one gesture gives one toast rather than one
            // per move event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Toast.makeText(activity, activity.getResources().getString(R.string.rating_impossible),
                        Toast.LENGTH_LONG).show();
            }
            // The touch is consumed, so the bar cannot change while getAudioId() is -1.
            return true;
        }
        return false;
    }
}
