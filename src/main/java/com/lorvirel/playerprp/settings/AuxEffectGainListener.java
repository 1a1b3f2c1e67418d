/*
 * Passes a new reverb gain level, taken as an Integer, to the playback service's
 * setAuxEffectGainLevel. The fragment attaches it only to the reverb entry, on API 23 and up with
 * the sound pack unchecked. A missing service means no call is made, and errors are logged.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class AuxEffectGainListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    AuxEffectGainListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
            int value = (Integer)newValue;
			try {
                service.setAuxEffectGainLevel(value);
			} catch(Exception e) {
				Log.e("AudioFragment", "Failed to setAuxEffectGainLevel: ", e);
			}
  		}
        return true;
    }
}
