package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class NightSkinChangeListener implements android.support.v7.preference.t {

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
	public final boolean a(Object newValue) {
		// Same test as in LookAndFeelFragment. A null or any value other than "none" takes the
		// true branch.
		if (!"none".equals(newValue)) {
			startPreference.a(true);
			endPreference.a(true);
		} else {
			startPreference.a(false);
			endPreference.a(false);
		}
		return true;
	}

}
