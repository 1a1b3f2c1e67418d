package com.lorvirel.playerprp.settings;

import com.lorvirel.playerprp.equalizer.AudioEffectsManager;

/**
 * Applies the chosen preset file through AudioEffectsManager. It needs no playback service and
 * always returns true.
 */
final class EqPresetSelectListener implements android.support.v7.preference.t {
	final SoundSettingsFragment fragment;
	final PlayerProSettings settings;

	EqPresetSelectListener(SoundSettingsFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public final boolean a(Object newValue) {
		String fileName = (String) newValue;
		AudioEffectsManager.selectPreset(fileName, settings);
		return true;
	}
}
