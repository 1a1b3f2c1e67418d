package com.lorvirel.playerprp.lockscreen;

import android.view.View;

/**
 * A click forwards to access$5000, the same call a double tap makes in SwipeGestureListener.
 */
final class PlayPauseClickListener implements View.OnClickListener {

    final LockScreenActivity activity;

    PlayPauseClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LockScreenActivity.access$5000(activity);
    }

}
