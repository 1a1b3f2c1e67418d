package com.lorvirel.playerprp.lockscreen;

import android.view.View;

/**
 * A click forwards to doPauseResume, the same call a double tap makes in SwipeGestureListener.
 */
final class PlayPauseClickListener implements View.OnClickListener {

    final LockScreenActivity activity;

    PlayPauseClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.doPauseResume();
    }

}
