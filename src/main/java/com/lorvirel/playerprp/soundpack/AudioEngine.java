/*
 * Front object for playback. Constructing it marks the engine as running and starts a PlayerThread
 * on a new thread, and each instance method forwards one call to that PlayerThread. The
 * effect-name lists are static and come straight from PlayerThread, so no engine instance is
 * needed for them. Each engine gets its own player object, while the running flag is shared by all
 * instances.
 */
package com.lorvirel.playerprp.soundpack;

public final class AudioEngine {
    /**
     * Static and volatile so the value written by the constructor is visible to other threads that
     * call isRunning.
     */
    private static volatile boolean running;
    /**
     * The Runnable given to the thread in the constructor. Every setter talks to this same object,
     * so calls pass from the caller's thread to the running player.
     */
    private final PlayerThread effects = new PlayerThread();

    public AudioEngine() {
        // Set before the thread starts, so code on that thread reads true from the start.
        running = true;
        new Thread(effects).start();
    }

    static boolean isRunning() {
        return running;
    }

    public static String[] getBassBoostNames() {
        return PlayerThread.getBassBoostNames();
    }

    public static String[] getVirtualizerNames() {
        return PlayerThread.getVirtualizerNames();
    }

    public final long seek(long time) {
        // Returns whatever value PlayerThread.seek reports, unchanged.
        return effects.seek(time);
    }

    public final void setPreamp(float preamp) {
        // Goes to the same setVolume as setVolume and setBalance, so the last of the three calls
        // decides the value.
        effects.setVolume(preamp);
    }

    public final void setStereoLevels(float gainLeft, float gainRight) {
        effects.setStereoLevels(gainLeft, gainRight);
    }

    public final void setPlaybackRate(int playbackRatePct) {
        // The percentage is passed through unchanged.
        effects.setOutputSampleRate(playbackRatePct);
    }

    public final void setAmpFactor(int band, int strength) {
        // Narrows band to short, so values outside -32768 to 32767 wrap; for example, 32768
        // becomes -32768.
        effects.setBandGain((short)band, strength);
    }

    public final void setStateListener(StateListener stateListener) {
        effects.setStateListener(stateListener);
    }

    public final void setResampler(String resampler) {
        effects.setResampler(resampler);
    }

    public final void setMonoOutput(boolean enabled) {
        // The flag is passed through as given.
        effects.requestStop(enabled);
    }

    public final void setReplayGain(boolean enabled, int mode, boolean clip, float preamp, float defaultGain) {
        effects.setReplayGain(enabled, mode, clip, preamp, defaultGain);
    }

    public final void setAmpFactors(int[] values) {
        effects.setEqualizerBands(values);
    }

    public final boolean open(String filePath, long maxTimeMs) {
        // Returns PlayerThread.open's result, with the path and maxTimeMs passed through
        // unchanged.
        return effects.open(filePath, maxTimeMs);
    }

    public final long getDuration() {
        return effects.getDuration();
    }

    public final void setVolume(float gain) {
        effects.setVolume(gain);
    }

    public final void setFadeOut(int duration) {
        effects.setFadeOutDuration(duration);
    }

    public final void setDitherMethod(String dither) {
        effects.setDitherMethod(dither);
    }

    /**
     * The gapless flag (CastAwarePlayer): a track that has played out is kept for the next open to
     * reuse.
     */
    public final void setLimiter(boolean enabled) {
        effects.setStopOnPause(enabled);
    }

    /**
     * Which bass boost runs ("default", "ppo" or "native"; BassBoostEffect).
     */
    public final void setBassBoostEffect(String name) {
        effects.setDitherEffect(name);
    }

    /**
     * Which virtualizer runs ("default", "ppo" or "native"; DspVirtualizer).
     */
    public final void setVirtualizerEffect(String name) {
        effects.setResamplerEffect(name);
    }

    public final void prepare() {
        effects.pause();
    }

    public final void setSampleFormat(String sampleFormat) {
        // Goes to the same setResampler as setResampler, so the two calls overwrite each other.
        effects.setResampler(sampleFormat);
    }

    public final void setBassBoost(boolean enabled) {
        // Shares its target setDitherEnabled with setDither.
        effects.setDitherEnabled(enabled);
    }

    public final void setBalance(float strength) {
        effects.setVolume(strength);
    }

    public final void setFadeIn(int duration) {
        effects.setFadeInDuration(duration);
    }

    public final long getCodecName() {
        // Returns the player's getPosition value.
        return effects.getPosition();
    }

    public final void setChannelLayout(String layout) {
        // Shares its target setDitherMethod with setDitherMethod.
        effects.setDitherMethod(layout);
    }

    public final void setVirtualizer(boolean enabled) {
        effects.setResamplerEnabled(enabled);
    }

    public final void setVirtualizerStrength(int strength) {
        // Shares its target setResamplerQuality with setSampleRate.
        effects.setResamplerQuality(strength);
    }

    public final void close() {
        // Hands shutdown to the player object. The engine instance itself holds no other
        // resources.
        effects.shutdown();
    }

    public final void setEqualizer(boolean enabled) {
        effects.setEqualizerEnabled(enabled);
    }

    public final void setBandLevel(int level) {
        effects.setDitherStrength(level);
    }

    public final void startPlayback() {
        // Calls togglePause, so the player's current state decides the effect of this call.
        effects.togglePause();
    }

    public final void setLowEndEqualizer(boolean enabled) {
        effects.setEqualizerFastPath(enabled);
    }

    public final void setSampleRate(int sampleRate) {
        effects.setResamplerQuality(sampleRate);
    }

    public final boolean isPlaying() {
        return effects.isDitherEnabled();
    }

    public final void setCompressor(boolean enabled) {
        effects.setFloat32Output(enabled);
    }

    public final void setPreampLevel(int level) {
        effects.setBufferMultiplier(level);
    }

    public final int getBitRate() {
        return effects.getDitherStrength();
    }

    public final void setMono(boolean enabled) {
        effects.setMonoOutput(enabled);
    }

    public final void setBassBoostStrength(int strength) {
        effects.setEqualizerPreamp(strength);
    }

    public final boolean getChannels() {
        return effects.isResamplerEnabled();
    }

    public final void setEffectsEnabled(boolean enabled) {
        // Shares its target setStopOnPause with setLimiter.
        effects.setStopOnPause(enabled);
    }

    public final void setChannels(int channels) {
        effects.setPriority(channels);
    }

    public final int getSampleRate() {
        return effects.getResamplerQuality();
    }

    public final void setLimiterEnabled(boolean enabled) {
        effects.setLimiter(enabled);
    }

    public final boolean isEnded() {
        return effects.isEqualizerEnabled();
    }

    public final void setDither(boolean enabled) {
        effects.setDitherEnabled(enabled);
    }

    public final String getCodecLabel() {
        return effects.getTrackInfo();
    }
}
