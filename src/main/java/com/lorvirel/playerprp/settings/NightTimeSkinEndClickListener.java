package com.lorvirel.playerprp.settings;

/**
 * Opens a fresh end time picker on each click and always returns true.
 */
final class NightTimeSkinEndClickListener implements android.support.v7.preference.u {

	final LookAndFeelFragment fragment;

	NightTimeSkinEndClickListener(LookAndFeelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean a() {
		// Show time picker dialog
		NightTimeSkinEndFragment endTimePicker = new NightTimeSkinEndFragment();
		endTimePicker.setCancelable(true);
		endTimePicker.show(fragment.getFragmentManager(), "NightTimeSkinEndFragment");
		return true;
	}

}
