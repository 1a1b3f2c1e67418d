/*
 * Opens DspPackRestartDialog through the fragment's FragmentManager when its preference is
 * clicked.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class DspPackRestartPrefListener implements Preference.OnPreferenceClickListener {
	final SoundSettingsFragment fragment;

	DspPackRestartPrefListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		DspPackRestartDialog restartDialog = new DspPackRestartDialog();
		restartDialog.setCancelable(true);
		restartDialog.show(fragment.getFragmentManager(), "DSPPackRestartKillWarningFragment");
		// Returning false leaves the click unconsumed, so the preference's own click handling
		// still runs.
		return false;
	}
}
