package com.lorvirel.playerprp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen went off: the service arms its keyguard watch through onScreenOff.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
    final BaseLockScreenService service;

    ScreenOffReceiver(BaseLockScreenService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.onScreenOff();
        }
    }
}
