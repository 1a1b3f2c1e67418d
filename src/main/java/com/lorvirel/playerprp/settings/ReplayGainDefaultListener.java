/*
 * Sends the default ReplayGain value to the playback service, turning the preference's integer in
 * tenths into a float.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class ReplayGainDefaultListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;

	ReplayGainDefaultListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			try {
				int value = (Integer) newValue;
				// Dividing by 10 turns a stored 15 into 1.5f and -30 into -3.0f. A bad value is
				// caught by the try and logged.
				service.setReplayGainDefault((float) value / 10.0f);
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setReplayGainDefault: ", ex);
			}
		}
		return true;
	}
}
