package com.lorvirel.playerprp.lockscreen;

import android.view.View;

/**
 * The shuffle button: a click forwards to LockScreenActivity.toggleShuffle. The clicked view is ignored.
 */
final class ShowMenuClickListener implements View.OnClickListener {

    final LockScreenActivity activity;

    ShowMenuClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleShuffle();
    }

}
