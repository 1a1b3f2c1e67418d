package com.lorvirel.playerprp.settings;

import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.IPlaybackService;

final class ShakeEnabledListener implements android.support.v7.preference.t {
    final ShakeSettingsFragment owner;

    ShakeEnabledListener(ShakeSettingsFragment owner2) {
        this.owner = owner2;
    }

    @Override // android.support.v7.preference.t
    public final boolean a(Object newValue) {
        // With no running service, only the stored preference changes.
        IPlaybackService service = MusicUtils.service;
        if (service != null) {
            boolean value = ((Boolean) newValue).booleanValue();
            try {
                service.setHeadsetOnly(value);
            } catch (Exception e) {
                Log.e("ShakeFragment", "Failed to setShakeEnabled: ", e);
            }
        }
        // Always true, so the checkbox value is saved even when the service is absent or the call
        // throws.
        return true;
    }
}
