/*
 * Holds bass-boost options under the ditherMethod name and pushes them to an FFMpeg decoder; all
 * access is synchronized on the instance, and each setter returns the value it replaced.
 */
package com.lorvirel.playerprp.soundpack;

final class DitherSettings {

    private boolean enabled = false;
    private short strength = 0;
    private String ditherMethod = null;

    public final synchronized String setDitherMethod(String ditherMethod) {
        final String previous = this.ditherMethod;
        this.ditherMethod = ditherMethod;
        return previous;
    }

    public final synchronized short getStrength() {
        return strength;
    }

    public final synchronized short setStrength(short strength) {
        final short previous = this.strength;
        this.strength = strength;
        return previous;
    }

    public final synchronized void apply(FFMpeg decoder) {
        // With "ppo" the decoder gets the strength and the enabled flag; with "native" the decoder
        // boost is switched off; a null or other method leaves the decoder untouched.
        if ("ppo".equals(ditherMethod)) {
            decoder.setBassBoostStrength(strength);
            decoder.setBassBoost(enabled);
        } else if ("native".equals(ditherMethod)) {
            decoder.setBassBoost(false);
        }
    }

    public final synchronized boolean setEnabled(boolean enabled) {
        final boolean previous = this.enabled;
        this.enabled = enabled;
        return previous;
    }

    public final synchronized boolean isEnabled() {
        return enabled;
    }

    public final synchronized String getDitherMethod() {
        return ditherMethod;
    }
}
