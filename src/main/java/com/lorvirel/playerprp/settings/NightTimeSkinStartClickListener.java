package com.lorvirel.playerprp.settings;

/**
 * Opens a fresh start time picker on each click and always returns true.
 */
final class NightTimeSkinStartClickListener implements android.support.v7.preference.u {

	final LookAndFeelFragment fragment;

	NightTimeSkinStartClickListener(LookAndFeelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean a() {
		// Show time picker dialog
		NightTimeSkinStartFragment startTimePicker = new NightTimeSkinStartFragment();
		startTimePicker.setCancelable(true);
		startTimePicker.show(fragment.getFragmentManager(), "NightTimeSkinStartFragment");
		return true;
	}

}
