/*
 * Sends a new manual crossfade time from its preference to the playback service unchanged.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class ManualCrossfadeTimeListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;

	ManualCrossfadeTimeListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			try {
				// The unboxing sits inside the try, so a null or non-Integer value is logged like
				// a service failure instead of being thrown.
				int timeValue = (Integer) newValue;
				service.setManualCrossfadeTime(timeValue);
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setManualCrossfadeTime: ", ex);
			}
		}
		return true;
	}
}
