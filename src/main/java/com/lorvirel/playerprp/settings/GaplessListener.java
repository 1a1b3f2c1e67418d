/*
 * Sends the new gapless checkbox value to the playback service's setGapless. The fragment attaches
 * it on every API level, and below API 16 the checkbox also depends on use_dsp_pack. No service
 * means nothing is sent, failures are logged, and true is returned.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class GaplessListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    GaplessListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
			boolean value = (Boolean) newValue;
			try {
                service.setGapless(value);
			} catch(Exception e) {
				Log.e("AudioFragment", "Failed to setGapless: ", e);
			}
  		}
        return true;
    }
}
