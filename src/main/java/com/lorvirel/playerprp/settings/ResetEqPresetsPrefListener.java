/*
 * Opens ResetEqPresetsDialog through the fragment's FragmentManager when its preference is
 * clicked.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class ResetEqPresetsPrefListener implements Preference.OnPreferenceClickListener {
	final SoundSettingsFragment fragment;

	ResetEqPresetsPrefListener(SoundSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		ResetEqPresetsDialog confirmDialog = new ResetEqPresetsDialog();
		confirmDialog.setCancelable(true);
		confirmDialog.show(fragment.getFragmentManager(), "ResetEQPresetsWarningFragment");
		// Returning false leaves the click unconsumed, so the preference's default click handling
		// still runs.
		return false;
	}
}
