/*
 * Polls every 500 ms after the screen goes off until the keyguard locks, then launches the lock
 * screen. It reads and writes LockScreenService's screenOn, lockPending and lockAttempts fields.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.Context;

final class KeyguardWatchThread extends Thread {

    final LockScreenService service;

    KeyguardWatchThread(LockScreenService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        Context context = service.getApplicationContext();
        do {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                // do nothing
            }
            // The count is read before the checks, and the next attempt number is written from
            // this copy.
            int _lockAttempts = service.lockAttempts;
            if (!service.lockPending) {
                service.lockAttempts = 0;
                return;
            } else if (service.lockAttempts == 20) {
                service.lockAttempts = 0;
                service.lockPending = false;
                return;
            } else {
                KeyguardUtil.initKeyguard(context);
                boolean keyguardLocked = KeyguardUtil.isKeyguardLocked();
                if (keyguardLocked) {
                    // Clearing screenOn ends the loop after the launch.
                    service.screenOn = false;
                    service.lockAttempts = 0;
                    LockScreenService.launchLockScreen(context);
                } else {
                    service.lockAttempts = _lockAttempts + 1;
                }
            }

        } while (service.screenOn && service.lockPending);
    }

}
