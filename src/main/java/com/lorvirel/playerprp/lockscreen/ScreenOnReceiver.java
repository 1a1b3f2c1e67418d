package com.lorvirel.playerprp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen came on. The service is told through onUserPresent; the lock screen brings its clock
 * up to date, as the minute chain may have been held while the screen was off.
 */
final class ScreenOnReceiver extends BroadcastReceiver {
    final BaseLockScreenService service;
    final LockScreenActivity activity;

    ScreenOnReceiver(BaseLockScreenService service) {
        super();
        this.service = service;
        this.activity = null;
    }

    ScreenOnReceiver(LockScreenActivity activity) {
        super();
        this.service = null;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }
        if (service != null) {
            service.onUserPresent();
        } else {
            activity.uiHandler.removeMessages(3);
            activity.updateClock();
        }
    }
}
