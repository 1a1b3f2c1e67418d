package com.lorvirel.playerprp.settings;

import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

/**
 * Passes the replay gain on/off switch to the playback service, and always returns true.
 */
final class ReplayGainActiveListener implements android.support.v7.preference.t {
	final SoundSettingsFragment fragment;

	ReplayGainActiveListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean a(Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			// newValue must be a non-null Boolean. The unboxing sits outside the try and is not
			// caught.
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
