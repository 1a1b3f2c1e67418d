/*
 * Keeps the night skin start and end time preferences enabled only while the chosen night skin is
 * not "none", matching the starting state set by LookAndFeelFragment.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class NightSkinChangeListener implements Preference.OnPreferenceChangeListener {

	final LookAndFeelFragment fragment;
	final Preference startPreference;
	final Preference endPreference;

	NightSkinChangeListener(LookAndFeelFragment fragment,
			Preference nightskinStart, Preference nightskinEnd) {
		this.fragment = fragment;
		this.startPreference = nightskinStart;
		this.endPreference = nightskinEnd;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		// For example, "none" disables both, while any other value, including null, enables them.
		if (!"none".equals(newValue)) {
			startPreference.setEnabled(true);
			endPreference.setEnabled(true);
		} else {
			startPreference.setEnabled(false);
			endPreference.setEnabled(false);
		}
		return true;
	}

}
