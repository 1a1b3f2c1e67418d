/*
 * Sends the ReplayGain preamp to the playback service, turning the preference's integer in tenths
 * into a float.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class ReplayGainPreampListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;

	ReplayGainPreampListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			try {
				int value = (Integer) newValue;
				// Dividing by 10 turns a stored 60 into 6.0f and -25 into -2.5f. A cast failure is
				// caught and logged.
				service.setReplayGainPreamp((float) value / 10.0f);
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setReplayGainPreamp: ", ex);
			}
		}
		return true;
	}
}
