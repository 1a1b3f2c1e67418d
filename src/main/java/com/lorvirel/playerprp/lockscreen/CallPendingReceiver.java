package com.lorvirel.playerprp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts only to the call pending broadcast, which the service sends when a call rings, by calling
 * onCallPending.
 */
final class CallPendingReceiver extends BroadcastReceiver {

    final LockScreenActivity activity;

    CallPendingReceiver(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals("com.lorvirel.playerprp.lockscreen.lifecycle.CALL_PENDING")) {
            return;
        }

        activity.onCallPending();
    }

}
