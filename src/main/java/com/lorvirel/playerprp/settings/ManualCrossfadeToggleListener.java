/*
 * Turns manual crossfade on or off in the playback service when its switch changes. On sends the
 * stored manual time from PlayerProSettings, and off sends -1.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class ManualCrossfadeToggleListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;
	final PlayerProSettings settings;

	ManualCrossfadeToggleListener(SoundSettingsFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		IPlaybackService service = MusicUtils.service;
		if (null != service) {
			// This cast is outside the try, so a non-Boolean value throws instead of being logged.
			boolean enabled = (Boolean) newValue;
			// -1 stays in place whenever the switch is turned off.
			int cfadeTime = -1;
			if (enabled)
				cfadeTime = settings.getManualCfadeTime();
			try {
				service.setManualCrossfadeTime(cfadeTime);
			} catch (Exception ex) {
				Log.e("AudioFragment", "Failed to setManualCrossfadeTime: ", ex);
			}
		}
		return true;
	}
}
