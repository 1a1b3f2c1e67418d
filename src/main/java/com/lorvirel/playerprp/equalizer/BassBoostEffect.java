/*
 * Adapts the bass boost controls of an AudioEngine to the AudioEffect contract. Each getter and
 * setter forwards to the engine and logs any exception under the "PBassBoost" tag. On failure it
 * falls back to 0 or false instead of throwing. The constructor applies the implementation name
 * first and the saved settings string second.
 */
package com.lorvirel.playerprp.equalizer;

import android.util.Log;

import com.lorvirel.playerprp.soundpack.AudioEngine;

public final class BassBoostEffect
extends BaseEffect {
    /**
     * Required engine; the constructor rejects null.
     */
    private final AudioEngine soundPack;

    public BassBoostEffect(AudioEngine audioEngine, String impl, String settings) {
        this.soundPack = audioEngine;
        if (this.soundPack == null) {
            throw new IllegalArgumentException("Failed to init PBassBoost: sound pack service is null");
        }
        // Sets the implementation before restoring strength and enabled state from the settings
        // string.
        this.loadSettings(impl);
        // A null or unparsable settings string resets strength to 0 and disables the effect.
        if (!this.restoreFromString(settings)) {
            this.setStrength((short)0);
            this.setEnabled(false);
        }
    }

    @Override
    public final String getName() {
        return "BassBoost";
    }

    @Override
    public final short getStrength() {
        int strength;
        try {
            strength = this.soundPack.getBitRate();
        }
        catch (Exception exception) {
            Log.e((String)"PBassBoost", (String)"Error caught in getBassBoostStrength(): ", (Throwable)exception);
            // On failure, strength reads as 0.
            return 0;
        }
        return (short)strength;
    }

    @Override
    public final boolean isEnabled() {
        try {
            boolean enabled = this.soundPack.isPlaying();
            return enabled;
        }
        catch (Exception exception) {
            Log.e((String)"PBassBoost", (String)"Error caught in getBassBoost(): ", (Throwable)exception);
            return false;
        }
    }

    @Override
    public final void loadSettings(String impl) {
        try {
            this.soundPack.setBassBoostEffect(impl);
            return;
        }
        catch (Exception exception) {
            Log.e((String)"PBassBoost", (String)"Error caught in setImpl(..): ", (Throwable)exception);
            return;
        }
    }

    @Override
    public final void release() {
        // Releasing only disables the effect; the engine reference is kept.
        this.setEnabled(false);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        try {
            this.soundPack.setBassBoost(enabled);
            return;
        }
        catch (Exception exception) {
            Log.e((String)"PBassBoost", (String)"Error caught in setBassBoost(..): ", (Throwable)exception);
            return;
        }
    }

    @Override
    public final void setStrength(short strength) {
        try {
            this.soundPack.setBandLevel(strength);
            return;
        }
        catch (Exception exception) {
            Log.e((String)"PBassBoost", (String)"Error caught in setBassBoostStrength(..): ", (Throwable)exception);
            return;
        }
    }
}
