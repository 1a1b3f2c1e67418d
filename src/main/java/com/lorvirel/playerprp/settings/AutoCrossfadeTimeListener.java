/*
 * Sends a new auto crossfade time straight to the playback service when one is set. The Integer
 * cast sits inside the try, so a value of another type is caught and logged like a failing call.
 * True is always returned.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class AutoCrossfadeTimeListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    AutoCrossfadeTimeListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
			try {
                service.setAutoCrossfadeTime((Integer)newValue);
			} catch(Exception e) {
				Log.e("AudioFragment", "Failed to setAutoCrossfadeTime: ", e);
			}
  		}
        return true;
    }
}
