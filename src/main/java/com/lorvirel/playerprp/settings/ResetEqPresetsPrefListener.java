package com.lorvirel.playerprp.settings;

/**
 * On click, shows the reset confirmation dialog and returns false. Resetting happens only after
 * the user confirms.
 */
final class ResetEqPresetsPrefListener implements android.support.v7.preference.u {
	final SoundSettingsFragment fragment;

	ResetEqPresetsPrefListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean a() {
		ResetEqPresetsDialog confirmDialog = new ResetEqPresetsDialog();
		confirmDialog.setCancelable(true);
		confirmDialog.show(fragment.getFragmentManager(), "ResetEQPresetsWarningFragment");
		return false;
	}
}
