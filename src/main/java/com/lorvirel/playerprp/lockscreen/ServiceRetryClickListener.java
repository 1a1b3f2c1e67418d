/*
 * A click listener that closes the lock screen through dismissAndFinish, whichever view was
 * clicked.
 */
package com.lorvirel.playerprp.lockscreen;

import android.view.View;

final class ServiceRetryClickListener implements View.OnClickListener {

    final LockScreenActivity activity;

    ServiceRetryClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dismissAndFinish();
    }

}
