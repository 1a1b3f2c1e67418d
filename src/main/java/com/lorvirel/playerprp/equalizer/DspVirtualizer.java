/*
 * Forwards virtualizer on/off, strength and implementation choice to an AudioEngine, logging
 * engine exceptions instead of throwing them. The constructor selects the implementation first,
 * then tries restoreFromString, inherited from BaseEffect, and on false sets strength 0 and
 * disables the effect.
 */
package com.lorvirel.playerprp.equalizer;

import android.util.Log;
import com.lorvirel.playerprp.soundpack.AudioEngine;

public final class DspVirtualizer
extends BaseEffect {

    /**
     * Never null after construction, so the methods below call it without checks.
     */
    private final AudioEngine soundPack;

    public DspVirtualizer(AudioEngine soundPack, String implementation, String settings) {
        this.soundPack = soundPack;
        if (this.soundPack == null) {
            throw new IllegalArgumentException("Failed to init PVirtualizer: sound pack service is null");
        }

        loadSettings(implementation);

        if(!restoreFromString(settings)) {
            setStrength((short) 0);
            setEnabled(false);
        }

    }

    /**
     * The strength is passed to soundPack.setSampleRate; a failure is only logged.
     */
    @Override
    public final void setStrength(short strength) {
        try {
            soundPack.setSampleRate(strength);
        } catch (Exception e) {
            Log.e("PVirtualizer", "Error caught in setSWStrength(..): ", e);
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        try {
            soundPack.setVirtualizer(enabled);
        } catch (Exception e) {
            Log.e("PVirtualizer", "Error caught in setSWEnabled(..): ", e);
        }
    }

    /**
     * Release only disables the effect through the engine.
     */
    @Override
    public final void release() {
        setEnabled(false);
    }
    /**
     * Read back from getSampleRate and narrowed to short; 0 when the call throws.
     */
    @Override
    public final short getStrength() {
        try {
            return (short) soundPack.getSampleRate();
        } catch (Exception e) {
            Log.e("PVirtualizer", "Error caught in getSWStrength(): ", e);
        }
        return 0;
    }

    /**
     * The implementation name goes to setVirtualizerEffect; a failure is only logged.
     */
    @Override
    public final void loadSettings(String imp) {
        try {
            soundPack.setVirtualizerEffect(imp);
        } catch (Exception e) {
            Log.e("PVirtualizer", "Error caught in setImpl(..): ", e);
        }
    }

    @Override
    public final String getName() {
        return "Virtualizer";
    }

    /**
     * Reported by soundPack.getChannels(); false when the call throws.
     */
    @Override
    public final boolean isEnabled() {
        try {
            return soundPack.getChannels();
        } catch (Exception e) {
            Log.e("PVirtualizer", "Error caught in getSWEnabled(): ", e);
        }
        return false;
    }

}
