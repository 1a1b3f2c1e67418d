/*
 * Hands the selected dithering method string to the playback service unchanged, with no parsing
 * and no summary update. If no service is set the call is skipped, and exceptions are logged. The
 * listener returns true, so the new choice is kept.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class DitheringMethodListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    DitheringMethodListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
            String value = (String) newValue;
			try {
                service.setDitheringMethod(value);
			} catch(Exception e) {
                Log.e("AudioFragment", "Failed to setDitheringMethod: ", e);
			}
  		}
        return true;
    }
}
