/*
 * Closes the lock screen when the CALL_START broadcast arrives, which LockScreenService sends when
 * a call starts with screenOn false or when it is destroyed in that state.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallStartReceiver extends BroadcastReceiver {

    final LockScreenActivity activity;

    CallStartReceiver(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals("com.lorvirel.playerprp.lockscreen.lifecycle.CALL_START")) {
            return;
        }

        // The service is stopped before the activity finishes.
        LockScreenActivity.stopLockScreenService();
        activity.finish();
    }

}
