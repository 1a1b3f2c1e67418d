package com.lorvirel.playerprp.lockscreen;

import android.view.View;

/**
 * A click forwards to LockScreenActivity.access$5900. The clicked view is ignored.
 */
final class ShowMenuClickListener implements View.OnClickListener {

    final LockScreenActivity activity;

    ShowMenuClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LockScreenActivity.access$5900(activity);
    }

}
