/*
 * Forwards a change of the low-end EQ list preference to the playback service as a boolean, which
 * is true only for the value "lowend".
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class AudioEqLowEndListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;

	AudioEqLowEndListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		// With no bound service the change is still accepted and persisted, but nothing is sent.
		if (null != service) {
			// The String cast sits outside the try, so only errors from the service call are
			// logged.
			String state = (String) newValue;
			try {
				service.setEqLowEnd("lowend".equals(state));
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setEQLowEnd: ", ex);
			}
		}
		return true;
	}
}
