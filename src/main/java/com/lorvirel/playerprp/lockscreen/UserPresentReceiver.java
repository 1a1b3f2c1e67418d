package com.lorvirel.playerprp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The user got past the keyguard: the dismiss activity has done its work and finishes.
 */
final class UserPresentReceiver extends BroadcastReceiver {
    final DismissActivity activity;

    UserPresentReceiver(DismissActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            activity.userPresent = true;
            activity.finish();
        }
    }
}
