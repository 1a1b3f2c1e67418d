/*
 * Keeps ten band values, a preamp and two flags under the instance lock, and apply pushes all of
 * them to a decoder in one synchronized call; the single setters return the value they replaced.
 */
package com.lorvirel.playerprp.soundpack;

final class EqualizerSettings {

    private boolean enabled = false;
    /**
     * Defaults to true only when CpuFeatures does not report a high-end CPU.
     */
    private boolean useFastPath = !CpuFeatures.isHighEndCpu();
    private final int[] bands = new int[10];
    private short preamp = 500;

    /**
     * band must be 0 to 9, or the array access throws.
     */
    public final synchronized int setBand(int band, int value) {
        final int previous = bands[band];
        bands[band] = value;
        return previous;
    }

    public final synchronized short setPreamp(short preamp) {
        final short previous = this.preamp;
        this.preamp = preamp;
        return previous;
    }

    public final synchronized void apply(FFMpeg decoder) {
        decoder.setAmpFactors(bands);
        decoder.setPreamp(preamp);
        decoder.setLowEndEqualizer(useFastPath);
        decoder.setEqualizer(enabled);
    }

    public final synchronized void setBands(int[] bands) {
        // Copies exactly ten values, so the argument needs at least ten entries or the copy
        // throws.
        System.arraycopy(bands, 0, this.bands, 0, 10);
    }

    public final synchronized boolean isEnabled() {
        return enabled;
    }

    public final synchronized boolean setEnabled(boolean enabled) {
        final boolean previous = this.enabled;
        this.enabled = enabled;
        return previous;
    }

    public final synchronized boolean setFastPath(boolean useFastPath) {
        final boolean previous = this.useFastPath;
        this.useFastPath = useFastPath;
        return previous;
    }
}
