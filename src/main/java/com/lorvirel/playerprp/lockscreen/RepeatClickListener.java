package com.lorvirel.playerprp.lockscreen;

import android.view.View;

/**
 * A click forwards to LockScreenActivity.cycleRepeat. The view is unused.
 */
final class RepeatClickListener implements View.OnClickListener {

    final LockScreenActivity activity;

    RepeatClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cycleRepeat();
    }

}
