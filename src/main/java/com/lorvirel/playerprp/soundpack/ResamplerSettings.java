/*
 * Holds virtualizer options under the resampler name, synchronized on the instance, and pushes
 * them to an FFMpeg decoder; each setter returns the value it replaced.
 */
package com.lorvirel.playerprp.soundpack;

final class ResamplerSettings {

    private boolean enabled = false;
    private short quality = 0;
    private String resampler = null;

    public final synchronized String setResampler(String resampler) {
        final String previous = this.resampler;
        this.resampler = resampler;
        return previous;
    }

    public final synchronized short getQuality() {
        return quality;
    }

    public final synchronized short setQuality(short strength) {
        final short previous = this.quality;
        this.quality = strength;
        return previous;
    }

    public final synchronized void apply(FFMpeg decoder) {
        // With "ppo" the decoder gets quality as virtualizer strength plus the enabled flag;
        // "native" switches the decoder virtualizer off; null or other values change nothing.
        if ("ppo".equals(resampler)) {
            decoder.setVirtualizerStrength(quality);
            decoder.setVirtualizer(enabled);
        } else if ("native".equals(resampler)) {
            decoder.setVirtualizer(false);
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

    public final synchronized String getResampler() {
        return resampler;
    }
}
