/*
 * ShakeSettingsFragment attaches this change listener to its "shake_pause_upsidedown" checkbox. It
 * forwards the new checked state to the bound playback service, if there is one, so that the
 * service picks up the setting right away. When no service is bound the value is only stored, and
 * the service does not learn of it here.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.IPlaybackService;

final class PauseUpsideDownListener implements Preference.OnPreferenceChangeListener {
    final ShakeSettingsFragment owner;

    PauseUpsideDownListener(ShakeSettingsFragment owner) {
        this.owner = owner;
    }

    @Override // Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if (service != null) {
            // The cast relies on the checkbox passing a Boolean as the new value.
            boolean value = (Boolean) newValue;
            try {
                service.setPauseUpsideDownEnabled(value);
            } catch (Exception e) {
                Log.e("ShakeFragment", "Failed to setPauseUpsideDownEnabled: ", e);
            }
        }
        // Returning true accepts the change, so the preference stores the value even when the
        // service is missing or the call failed.
        return true;
    }
}
