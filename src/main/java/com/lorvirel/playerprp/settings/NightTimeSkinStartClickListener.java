/*
 * Opens the start-time picker through the owning fragment's fragment manager when the night skin
 * start preference is clicked, and reports the click as handled.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class NightTimeSkinStartClickListener implements Preference.OnPreferenceClickListener {

	final LookAndFeelFragment fragment;

	NightTimeSkinStartClickListener(LookAndFeelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		// Show time picker dialog
		NightTimeSkinStartFragment startTimePicker = new NightTimeSkinStartFragment();
		startTimePicker.setCancelable(true);
		startTimePicker.show(fragment.getFragmentManager(), "NightTimeSkinStartFragment");
		return true;
	}

}
