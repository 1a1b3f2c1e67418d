/*
 * Holds replay-gain options under the instance lock and hands all of them to the decoder in one
 * setReplayGain call; each single setter returns the value it replaced.
 */
package com.lorvirel.playerprp.soundpack;

final class ReplayGainSettings {

    private boolean enabled = false;
    private double gain = 0;
    /**
     * Starts at 0.0 until setPeak or configure sets it.
     */
    private double peak;
    private int channelMode = 1;
    private boolean clipPrevention = true;

    public final synchronized double setGain(double gain) {
        final double previous = this.gain;
        this.gain = gain;
        return previous;
    }

    public final synchronized int setChannelMode(int channelMode) {
        final int previous = this.channelMode;
        this.channelMode = channelMode;
        return previous;
    }

    /**
     * Reads all five fields under one lock, so a concurrent configure is seen either fully or not
     * at all.
     */
    public final synchronized void apply(FFMpeg decoder) {
        decoder.setReplayGain(enabled, channelMode, clipPrevention, gain, peak);
    }

    /**
     * Replaces every option in one synchronized step, so apply never sees a mix of old and new
     * values, unlike calling the five setters one after another.
     */
    public final synchronized void configure(boolean enabled, int channelMode, boolean preventClipping, double albumGain,
                                             double albumPeak) {
        this.enabled = enabled;
        this.channelMode = channelMode;
        this.clipPrevention = preventClipping;
        this.gain = albumGain;
        this.peak = albumPeak;
    }

    public final synchronized boolean setEnabled(boolean enabled) {
        final boolean previous = this.enabled;
        this.enabled = enabled;
        return previous;
    }

    public final synchronized double setPeak(double peak) {
        final double previous = this.peak;
        this.peak = peak;
        return previous;
    }

    public final synchronized boolean setClipPrevention(boolean clipPrevention) {
        final boolean previous = this.clipPrevention;
        this.clipPrevention = clipPrevention;
        return previous;
    }
}
