/*
 * Opens the end-time picker through the owning fragment's fragment manager when the night skin end
 * preference is clicked, and reports the click as handled.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class NightTimeSkinEndClickListener implements Preference.OnPreferenceClickListener {

	final LookAndFeelFragment fragment;

	NightTimeSkinEndClickListener(LookAndFeelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		// Show time picker dialog
		NightTimeSkinEndFragment endTimePicker = new NightTimeSkinEndFragment();
		endTimePicker.setCancelable(true);
		endTimePicker.show(fragment.getFragmentManager(), "NightTimeSkinEndFragment");
		return true;
	}

}
