/*
 * Keeps two process-wide wake locks in static fields: a dim screen lock and a partial CPU lock.
 * Each acquire does nothing while its lock is held, and each release nulls the field so the next
 * acquire creates a new lock. All four methods are synchronized on the class. LockScreenService
 * holds the partial lock while it runs, and DismissActivity releases the screen lock.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockManager {

    private static PowerManager.WakeLock screenWakeLock;
    private static PowerManager.WakeLock partialWakeLock;

    public synchronized static void releaseScreenLock() {
        if (screenWakeLock != null) {
            screenWakeLock.release();
            screenWakeLock = null;
        }
    }

    @SuppressWarnings("deprecation")
    public synchronized static void acquireScreenLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (screenWakeLock != null) {
            // already acquired
            return;
        }
        // ON_AFTER_RELEASE makes releasing the lock reset the user-activity timer, so the screen
        // stays on a little longer.
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "acquire");
        // Without reference counting, a single release frees the lock however many times it was
        // acquired.
        screenWakeLock.setReferenceCounted(false);
        screenWakeLock.acquire();
    }

    public synchronized static void releasePartialLock() {
        if (partialWakeLock != null) {
            partialWakeLock.release();
            partialWakeLock = null;
        }
    }

    public synchronized static void acquirePartialLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (partialWakeLock != null) {
            // already acquired
            return;
        }
        partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myLock");
        // The null check above means this lock is acquired once per instance, matching the single
        // release.
        partialWakeLock.acquire();
    }
}
