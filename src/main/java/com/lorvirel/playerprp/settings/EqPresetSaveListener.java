package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;

/**
 * The virtualizer list's listener: AudioEffectsManager saves the current virtualizer settings and
 * switches it to the picked implementation ("default", "ppo" or "native"). It always returns true.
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
		String impl = (String) newValue;
		AudioEffectsManager.loadVirtualizerSettings(impl, settings);
		return true;
	}
}
