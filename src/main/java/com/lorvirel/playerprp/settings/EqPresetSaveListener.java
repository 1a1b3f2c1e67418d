package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;

/**
 * Saves the current effects under the given file name through AudioEffectsManager. It always
 * returns true.
 */
final class EqPresetSaveListener implements Preference.OnPreferenceChangeListener {
	final SoundSettingsFragment fragment;
	final PlayerProSettings settings;

	EqPresetSaveListener(SoundSettingsFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		String fileName = (String) newValue;
		AudioEffectsManager.loadVirtualizerSettings(fileName, settings);
		return true;
	}
}
