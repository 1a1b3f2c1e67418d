/*
 * Forwards the limiter checkbox's new Boolean value to setLimiter on the playback service when
 * MusicUtils.service is set. Exceptions from the call are logged under AudioFragment instead of
 * propagating. Returning true lets the preference keep the new value even then.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class LimiterListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    LimiterListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
			boolean value = (Boolean) newValue;
			try {
                service.setLimiter(value);
			} catch(Exception e) {
                Log.e("AudioFragment", "Failed to setLimiter: ", e);
			}
  		}
        return true;
    }
}
