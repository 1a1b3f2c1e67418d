package com.lorvirel.playerprp.settings;

import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.IPlaybackService;

final class PauseUpsideDownListener implements android.support.v7.preference.t {
    final ShakeSettingsFragment owner;

    PauseUpsideDownListener(ShakeSettingsFragment owner2) {
        this.owner = owner2;
    }

    @Override // android.support.v7.preference.t
    public final boolean a(Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if (service != null) {
            // newValue must be a Boolean, because the cast fails on anything else.
            boolean value = ((Boolean) newValue).booleanValue();
            try {
                service.setGapless(value);
            } catch (Exception e) {
                Log.e("ShakeFragment", "Failed to setPauseUpsideDownEnabled: ", e);
            }
        }
        // Always true, so the preference is saved even if the service is absent or the call
        // throws.
        return true;
    }
}
