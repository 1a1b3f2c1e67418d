/*
 * Sends the 32-bit float output checkbox's new value to setUse32BitFloat on the playback service.
 * The fragment attaches it only from API 21 and removes the entry below that. No service means no
 * call, and failures are logged.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class Use32BitFloatListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    Use32BitFloatListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
			boolean value = (Boolean) newValue;
			try {
                service.setUse32BitFloat(value);
			} catch(Exception e) {
                Log.e("AudioFragment", "Failed to setUse32BitFloatSampleFormat: ", e);
			}
  		}
        return true;
    }
}
