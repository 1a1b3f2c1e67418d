package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

/**
 * Turns auto crossfade on or off in the playback service, and always returns true.
 */
final class AutoCrossfadeListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;
	final PlayerProSettings settings;

	AutoCrossfadeListener(SoundSettingsFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			try {
				boolean enabled = ((Boolean) newValue).booleanValue();
				boolean shuffled = settings.isAutoCfadeShuffle();
				// The auto time is sent only when enabled and either the shuffle setting is off or
				// the shuffle mode is non-zero. Otherwise -1 is sent.
				if (enabled
						&& (!shuffled
						|| (shuffled && service.getShuffleMode() != 0))) {
					service.setAutoCrossfadeTime(settings.getAutoCfadeTime());
				} else {
					service.setAutoCrossfadeTime(-1);
				}
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setAutoCrossfadeTime: ", ex);
			}
		}
		return true;
	}
}
