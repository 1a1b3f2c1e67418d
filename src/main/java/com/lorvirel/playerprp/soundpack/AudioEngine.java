package com.lorvirel.playerprp.soundpack;

/**
 * Forwards every call to one PlayerThread, which runs on a thread started by the constructor.
 */
public final class AudioEngine {
    /**
     * Static, so it is shared by all engines. It is volatile so a read on another thread sees the
     * latest write.
     */
    private static volatile boolean running;
    private final PlayerThread effects = new PlayerThread();

    public AudioEngine() {
        // Set before the thread starts; nothing in this class ever sets it back to false.
        running = true;
        new Thread(effects).start();
    }

    /**
     * Package-private, so it is readable only within this package.
     */
    static boolean isRunning() {
        return running;
    }

    /**
     * Static, so the names can be listed without creating an engine or starting its thread.
     */
    public static String[] getBassBoostNames() {
        return PlayerThread.getBassBoostNames();
    }

    public static String[] getVirtualizerNames() {
        return PlayerThread.getVirtualizerNames();
    }

    public final long seek(long time) {
        return effects.seek(time);
    }

    public final void setPreamp(float preamp) {
        effects.setPreamp(preamp);
    }

    public final void setStereoLevels(float gainLeft, float gainRight) {
        effects.setStereoLevels(gainLeft, gainRight);
    }

    public final void setPlaybackRate(int playbackRatePct) {
        effects.setPlaybackRate(playbackRatePct);
    }

    public final void setAmpFactor(int band, int strength) {
        // The band is narrowed to short, so values outside -32768..32767 wrap; e.g. 65536 becomes
        // 0.
        effects.setAmpFactor((short)band, strength);
    }

    public final void setStateListener(StateListener stateListener) {
        effects.setStateListener(stateListener);
    }

    public final void setResampler(String resampler) {
        effects.setResampler(resampler);
    }

    public final void setMonoOutput(boolean enabled) {
        effects.setMonoOutput(enabled);
    }

    public final void setReplayGain(boolean enabled, int mode, boolean clip, float preamp, float defaultGain) {
        effects.setReplayGain(enabled, mode, clip, preamp, defaultGain);
    }

    public final void setAmpFactors(int[] values) {
        effects.setAmpFactors(values);
    }

    public final boolean open(String filePath, long maxTimeMs) {
        return effects.open(filePath, maxTimeMs);
    }

    public final long getDuration() {
        return effects.getDuration();
    }

    public final void setVolume(float gain) {
        effects.setVolume(gain);
    }

    public final void setFadeOut(int duration) {
        effects.setFadeOut(duration);
    }

    public final void setDitherMethod(String dither) {
        effects.setDitherMethod(dither);
    }

    public final void setLimiter(boolean enabled) {
        effects.setLimiter(enabled);
    }

    public final void prepare() {
        effects.prepare();
    }

    public final void setSampleFormat(String sampleFormat) {
        effects.setSampleFormat(sampleFormat);
    }

    public final void setBassBoost(boolean enabled) {
        effects.setBassBoost(enabled);
    }

    public final void setBalance(float strength) {
        effects.setBalance(strength);
    }

    public final void setFadeIn(int duration) {
        effects.setFadeIn(duration);
    }

    public final long getCodecName() {
        return effects.getCodecName();
    }

    public final void setChannelLayout(String layout) {
        effects.setChannelLayout(layout);
    }

    public final void setVirtualizer(boolean enabled) {
        effects.setVirtualizer(enabled);
    }

    public final void setVirtualizerStrength(int strength) {
        effects.setVirtualizerStrength(strength);
    }

    public final void close() {
        effects.close();
    }

    public final void setEqualizer(boolean enabled) {
        effects.setEqualizer(enabled);
    }

    public final void setBandLevel(int level) {
        effects.setBandLevel(level);
    }

    public final void startPlayback() {
        effects.startPlayback();
    }

    public final void setLowEndEqualizer(boolean enabled) {
        effects.setLowEndEqualizer(enabled);
    }

    public final void setSampleRate(int sampleRate) {
        effects.setSampleRate(sampleRate);
    }

    public final boolean isPlaying() {
        return effects.isPlaying();
    }

    public final void setCompressor(boolean enabled) {
        effects.setCompressor(enabled);
    }

    public final void setPreampLevel(int level) {
        effects.setPreampLevel(level);
    }

    public final int getBitRate() {
        return effects.getBitRate();
    }

    public final void setMono(boolean enabled) {
        effects.setMono(enabled);
    }

    public final void setBassBoostStrength(int strength) {
        effects.setBassBoostStrength(strength);
    }

    public final boolean getChannels() {
        return effects.getChannels();
    }

    public final void setEffectsEnabled(boolean enabled) {
        effects.setEffectsEnabled(enabled);
    }

    public final void setChannels(int channels) {
        effects.setChannels(channels);
    }

    public final int getSampleRate() {
        return effects.getSampleRate();
    }

    public final void setLimiterEnabled(boolean enabled) {
        effects.setLimiterEnabled(enabled);
    }

    public final boolean isEnded() {
        return effects.isEnded();
    }

    public final void setDither(boolean enabled) {
        effects.setDither(enabled);
    }

    public final String getCodecLabel() {
        return effects.getCodecLabel();
    }
}
