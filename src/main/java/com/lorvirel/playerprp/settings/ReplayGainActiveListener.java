/*
 * Passes the ReplayGain on/off switch to the playback service when it changes. If no service is
 * bound, the value is only persisted.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class ReplayGainActiveListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;

	ReplayGainActiveListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			// The Boolean cast is outside the try, so only the service call's errors are caught
			// and logged.
			boolean enable = (Boolean) newValue;
			try {
				service.setReplayGainActive(enable);
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setReplayGainActive: ", ex);
			}
		}
		return true;
	}
}
