/*
 * Drives the platform bass boost on one audio session through reflection, so no compile-time
 * access to the audiofx classes is needed. The effect object is created lazily by the first setter
 * call that changes a value, and it is enabled at once. After that it is switched on and off by
 * writing either the stored strength or zero. If the reflective lookup failed, every method does
 * nothing. release frees the effect and resets the stored state, so a later setter creates a new
 * one.
 */
package com.lorvirel.playerprp.soundpack;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class ReflectiveBassBoost {
    private static Constructor bassBoostConstructor;
    private static Method      setEnabledMethod;
    private static Method      setStrengthMethod;
    private static Method      releaseMethod;
    /**
     * Null until createBassBoost succeeds, and null again after a successful release.
     */
    private        Object      bassBoost;
    private boolean enabled;
    private short strength;
    /**
     * Fixed at construction, so the effect is always attached to this session.
     */
    private final int audioSession;

    public ReflectiveBassBoost(int sessionId) {
        this.audioSession = sessionId;
    }

    static {
        try {
            Class bassBoostClass = Class.forName("android.media.audiofx.BassBoost");
            // If any lookup fails, the constructor handle is set to null, and that alone stops any
            // effect from being created.
            bassBoostConstructor = bassBoostClass.getDeclaredConstructor(Integer.TYPE, Integer.TYPE);
            setEnabledMethod = bassBoostClass.getMethod("setEnabled", new Class[]{Boolean.TYPE});
            setStrengthMethod = bassBoostClass.getDeclaredMethod("setStrength", new Class[]{Short.TYPE});
            releaseMethod = bassBoostClass.getMethod("release", new Class[0]);
        } catch (Throwable e) {
            Log.e("ABassBoost", "Failed to init bass boost: ", e);
            bassBoostConstructor = null;
        }
    }

    private void createBassBoost() {
        if (bassBoostConstructor != null && bassBoost == null) {
            try {
                // Passes priority 0 first, then the session id, matching the (int, int)
                // constructor looked up above.
                bassBoost = bassBoostConstructor.newInstance(new Object[]{Integer.valueOf(0), Integer.valueOf(audioSession)});
                setEnabledMethod.invoke(bassBoost, new Object[]{Boolean.valueOf(true)});
            } catch (Exception e) {
                Log.e("ABassBoost", "Failed to create bass boost: ", e);
            }
        }
    }

    public final synchronized void release() {
        if (releaseMethod != null && bassBoost != null) {
            try {
                releaseMethod.invoke(bassBoost, new Object[0]);
                bassBoost = null;
                // Reset only after the platform release succeeds. On failure the old object and
                // its state are kept.
                enabled = false;
                strength = 0;
            } catch (Exception e) {
                Log.e("ABassBoost", "release() failed: ", e);
            }
        }
    }

    public final synchronized void setStrength(short strength) {
        // Equal values are ignored, so setStrength(0) on a fresh wrapper creates nothing.
        if (strength != this.strength) {
            createBassBoost();
            if (setStrengthMethod != null && bassBoost != null) {
                // The strength is stored only once an effect exists. If creation failed, the value
                // is dropped and a later call tries creation again.
                this.strength = strength;
                // While disabled the value is only stored. For example, setStrength(600) followed
                // by setEnabled(true) sends 600 at the moment of enabling.
                if (enabled) {
                    try {
                        setStrengthMethod.invoke(bassBoost, new Object[]{Short.valueOf(this.strength)});
                    } catch (Exception e) {
                        Log.e("ABassBoost", "setStrength(..) failed: ", e);
                    }
                }
            }
        }
    }

    public final synchronized void setEnabled(boolean enabled) {
        // Repeated calls with the current state do nothing and do not create the effect.
        if (enabled != this.enabled) {
            createBassBoost();
            if (setEnabledMethod != null && bassBoost != null) {
                this.enabled = enabled;
                // Disabling is done by dropping the strength to zero; the effect itself stays enabled.
                if (!this.enabled) {
                    try {
                        setStrengthMethod.invoke(bassBoost, new Object[]{Short.valueOf((short) 0)});
                    } catch (Exception e) {
                        Log.e("ABassBoost", "setEnabled(..) failed: ", e);
                    }
                } else {
                    try {
                        setStrengthMethod.invoke(bassBoost, new Object[]{Short.valueOf(strength)});
                    } catch (Exception e) {
                        Log.e("ABassBoost", "setEnabled(..) failed: ", e);
                    }
                }
            }
        }
    }
}
