/*
 * Caches the system KeyguardManager in a static field on first use and reports whether the
 * keyguard currently restricts input. Both methods are synchronized on the class.
 */
package com.lorvirel.playerprp.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardUtil {

    private static KeyguardManager keyguardManager = null;
    private static KeyguardManager.KeyguardLock keyguardLock;

    public static synchronized void initKeyguard(Context context) {
        if (keyguardManager == null) {
            KeyguardManager keyGuardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardUtil.keyguardManager = keyGuardManager;
        }
    }

    public static synchronized boolean isKeyguardLocked() {
        // Returns false until initKeyguard has run, so callers call initKeyguard first, as
        // KeyguardWatchThread and onCallEnded do.
        return keyguardManager != null ? keyguardManager.inKeyguardRestrictedInputMode() : false;
    }
}
