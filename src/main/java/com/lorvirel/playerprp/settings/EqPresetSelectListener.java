/*
 * Passes the value picked in a list preference, as a file name, to
 * AudioEffectsManager.loadBassBoostSettings together with the shared settings.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;

final class EqPresetSelectListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;
	final PlayerProSettings settings;

	EqPresetSelectListener(SoundSettingsFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		String fileName = (String) newValue;
		AudioEffectsManager.loadBassBoostSettings(fileName, settings);
		// It always returns true, so the picked value is also persisted.
		return true;
	}
}
