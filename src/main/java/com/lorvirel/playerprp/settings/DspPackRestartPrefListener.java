package com.lorvirel.playerprp.settings;

/**
 * On click, shows the DSP pack restart warning dialog. The result is always false.
 */
final class DspPackRestartPrefListener implements android.support.v7.preference.u {
	final SoundSettingsFragment fragment;

	DspPackRestartPrefListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean a() {
		DspPackRestartDialog restartDialog = new DspPackRestartDialog();
		restartDialog.setCancelable(true);
		restartDialog.show(fragment.getFragmentManager(), "DSPPackRestartKillWarningFragment");
		return false;
	}
}
