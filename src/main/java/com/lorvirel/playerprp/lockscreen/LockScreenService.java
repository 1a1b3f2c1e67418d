/*
 * Builds lock-screen behaviour on top of the base service's screen and call hooks. A screen-off
 * with no call sets lockPending and starts KeyguardWatchThread, which launches LockScreenActivity
 * once the keyguard locks; user presence clears lockPending. Ringing and call start go out as
 * CALL_PENDING and CALL_START broadcasts. After a call, the service relaunches the lock screen or
 * starts DismissActivity. A partial wake lock is held from onServiceStarted to onDestroy.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.lorvirel.playerprp.settings.PlayerProSettings;

public class LockScreenService extends BaseLockScreenService {

    /**
     * Set in onServiceStarted and cleared in onDestroy; postMessage drops messages while it is
     * null.
     */
    private static Handler handler;

    public static void postMessage(int what) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what));
        }
    }

    /**
     * Cleared when the lock screen is launched or a call starts while it is true, and set again by
     * user presence or by a call ending with the screen on.
     */
    boolean screenOn = true;
    boolean lockPending = false;
    int lockAttempts = 0;

    // Clears the pending lock flag, or marks the screen as on again
    void resetLockState(boolean clearPending) {
        if (clearPending) {
            if (lockPending) {
                lockPending = false;
            }
        } else if (!screenOn) {
            screenOn = true;
        }
    }

    static void launchLockScreen(Context context) {
        // Closes system dialogs such as the notification shade so they do not cover the lock
        // screen.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent intent = new Intent(context, LockScreenActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    @Override
    public final void onServiceStarted() {
        handler = new ServiceMessageHandler(this);
        WakeLockManager.acquirePartialLock(getApplicationContext());
    }

    @Override
    public final void onUserPresent() {
        // The screen-on setting is written only when a lock was launched or pending.
        if (!screenOn || lockPending) {
            PlayerProSettings.forContext(this, true).setScreenOn(true);
        }
        if (!lockPending) {
            return;
        }
        lockPending = false;
        if (!screenOn) {
            screenOn = true;
        }
    }

    @Override
    public final void onScreenOff() {
        PlayerProSettings.forContext(this, true).setScreenOn(false);

        // No lock is scheduled during a ringing or active call, or when screenOn is already false.
        if (!ringing && !offhook) {
            if (screenOn) {
                lockPending = true;
                new KeyguardWatchThread(this).start();
            }
        }
    }

    @Override
    public final void onCallStarted() {
        // With screenOn false, CALL_START makes CallStartReceiver stop this service and finish the
        // activity; otherwise the call is only recorded by clearing screenOn.
        if (!screenOn) {
            Intent intent = new Intent("com.lorvirel.playerprp.lockscreen.lifecycle.CALL_START");
            getApplicationContext().sendBroadcast(intent);
        } else {
            screenOn = false;
        }
    }

    @Override
    public final void onCallEnded() {
        Context context = getApplicationContext();
        KeyguardUtil.initKeyguard(context);
        boolean keyguardLocked = KeyguardUtil.isKeyguardLocked();
        boolean on = true;
        // Build.VERSION.SDK is the API level as a string; PowerManager.isScreenOn exists from
        // level 7, and below that the screen is assumed on.
        if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            on = pm.isScreenOn();
        }

        // If the screen is off after the call, the lock screen is launched at once without polling
        // the keyguard.
        if (!on) {
            lockPending = true;
            launchLockScreen(context);
            return;
        }

        screenOn = true;
        if (keyguardLocked) {
            Object something = context.getSystemService(Context.POWER_SERVICE);
            Intent intent = new Intent(context, DismissActivity.class);
            // NO_HISTORY keeps DismissActivity off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Override
    public final void onCallRinging() {
        Intent intent = new Intent("com.lorvirel.playerprp.lockscreen.lifecycle.CALL_PENDING");
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;

        WakeLockManager.releasePartialLock();

        // The same CALL_START broadcast closes LockScreenActivity when the service goes away while
        // screenOn is false.
        if (!screenOn) {
            Intent intent = new Intent("com.lorvirel.playerprp.lockscreen.lifecycle.CALL_START");
            getApplicationContext().sendBroadcast(intent);
        }
    }
}
