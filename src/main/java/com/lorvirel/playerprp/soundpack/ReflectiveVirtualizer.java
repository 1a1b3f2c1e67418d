/*
 * Controls the platform virtualizer on one audio session through reflection, in the same way as
 * the bass boost wrapper. The effect is built lazily and enabled when first needed. Turning it off
 * writes a strength of zero, and turning it on writes the remembered strength again. A failed
 * class lookup makes every call a no-op. release drops the effect and the stored state so the next
 * change starts fresh.
 */
package com.lorvirel.playerprp.soundpack;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class ReflectiveVirtualizer {
    private static Constructor virtualizerConstructor;
    private static Method      setEnabledMethod;
    private static Method      setStrengthMethod;
    private static Method      releaseMethod;
    /**
     * Holds the platform object. It stays null until creation succeeds and is null again after
     * release.
     */
    private        Object      virtualizer;
    private boolean enabled;
    private short strength;
    /**
     * Session id given at construction; every effect this wrapper creates is attached to it.
     */
    private final int audioSession;

    public ReflectiveVirtualizer(int sessionId) {
        this.audioSession = sessionId;
    }

    static {
        try {
            Class virtualizerClass = Class.forName("android.media.audiofx.Virtualizer");
            // Any failed lookup nulls the constructor handle, which prevents all later creation.
            virtualizerConstructor = virtualizerClass.getDeclaredConstructor(Integer.TYPE, Integer.TYPE);
            setEnabledMethod = virtualizerClass.getMethod("setEnabled", new Class[]{Boolean.TYPE});
            setStrengthMethod = virtualizerClass.getDeclaredMethod("setStrength", new Class[]{Short.TYPE});
            releaseMethod = virtualizerClass.getMethod("release", new Class[0]);
        } catch (Throwable e) {
            Log.e("Virtualizer", "Failed to init virtualizer: ", e);
            virtualizerConstructor = null;
        }
    }

    private void createVirtualizer() {
        if (virtualizerConstructor != null && virtualizer == null) {
            try {
                // Priority 0 comes before the session id, in the order of the two-int constructor
                // found above.
                virtualizer = virtualizerConstructor.newInstance(new Object[]{Integer.valueOf(0), Integer.valueOf(audioSession)});
                setEnabledMethod.invoke(virtualizer, new Object[]{Boolean.valueOf(true)});
            } catch (Exception e) {
                Log.e("Virtualizer", "Failed to create virtualizer: ", e);
            }
        }
    }

    public final synchronized void release() {
        if (releaseMethod != null && virtualizer != null) {
            try {
                releaseMethod.invoke(virtualizer, new Object[0]);
                virtualizer = null;
                // Cleared only when the platform release did not throw; otherwise the existing
                // object stays in use.
                enabled = false;
                strength = 0;
            } catch (Exception e) {
                Log.e("Virtualizer", "release() failed: ", e);
            }
        }
    }

    public final synchronized void setStrength(short strength) {
        // A value equal to the stored one is skipped, so an initial setStrength(0) creates no
        // effect.
        if (strength != this.strength) {
            createVirtualizer();
            if (setStrengthMethod != null && virtualizer != null) {
                // Recorded only when an effect exists. After a failed creation the value is lost,
                // and the next call retries.
                this.strength = strength;
                // While disabled, the value waits for setEnabled(true). For example, a stored 1000
                // is sent when the effect is enabled.
                if (enabled) {
                    try {
                        setStrengthMethod.invoke(virtualizer, new Object[]{Short.valueOf(this.strength)});
                    } catch (Exception e) {
                        Log.e("Virtualizer", "setStrength(..) failed: ", e);
                    }
                }
            }
        }
    }

    public final synchronized void setEnabled(boolean enabled) {
        // Calls that repeat the current state are skipped, so they neither create the effect nor
        // write a strength.
        if (enabled != this.enabled) {
            createVirtualizer();
            if (setEnabledMethod != null && virtualizer != null) {
                this.enabled = enabled;
                // Disabling is done by dropping the strength to zero; the effect itself stays enabled.
                if (!this.enabled) {
                    try {
                        setStrengthMethod.invoke(virtualizer, new Object[]{Short.valueOf((short) 0)});
                    } catch (Exception e) {
                        Log.e("Virtualizer", "setEnabled(..) failed: ", e);
                    }
                } else {
                    try {
                        setStrengthMethod.invoke(virtualizer, new Object[]{Short.valueOf(strength)});
                    } catch (Exception e) {
                        Log.e("Virtualizer", "setEnabled(..) failed: ", e);
                    }
                }
            }
        }
    }
}
