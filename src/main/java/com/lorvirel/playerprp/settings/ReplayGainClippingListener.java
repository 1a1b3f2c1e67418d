/*
 * Passes the ReplayGain clipping switch to the playback service when it changes. If no service is
 * bound, the value is only persisted.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class ReplayGainClippingListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;

	ReplayGainClippingListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			// The cast is not guarded: a non-Boolean value throws, while service errors are
			// logged.
			boolean enable = (Boolean) newValue;
			try {
				service.setReplayGainClipping(enable);
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setReplayGainClipping: ", ex);
			}
		}
		return true;
	}
}
