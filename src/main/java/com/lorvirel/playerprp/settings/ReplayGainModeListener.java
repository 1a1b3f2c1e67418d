/*
 * Maps the ReplayGain source list value to an int with PlayerProSettings.parseRgSource and passes
 * it to the playback service's setReplayGainMode.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class ReplayGainModeListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;
	final PlayerProSettings settings;

	ReplayGainModeListener(SoundSettingsFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			// Parsing runs only when a service is bound, and it runs outside the try, so
			// exceptions from it are not caught here.
			int rgMode = PlayerProSettings.parseRgSource((String) newValue);
			try {
				service.setReplayGainMode(rgMode);
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setReplayGainMode: ", ex);
			}
		}
		return true;
	}
}
