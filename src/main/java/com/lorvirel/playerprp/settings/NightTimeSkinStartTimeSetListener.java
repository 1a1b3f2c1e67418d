/*
 * Receives the time picked in the start-time dialog and writes its hour of day (0 to 23) and
 * minute into the settings object that the dialog fragment passed in.
 */
package com.lorvirel.playerprp.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class NightTimeSkinStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final NightTimeSkinStartFragment fragment;
	final PlayerProSettings settings;

	NightTimeSkinStartTimeSetListener(NightTimeSkinStartFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		settings.setNighttimeSkinStartHour(hourOfDay);
		settings.setNighttimeSkinStartMinutes(minuteOfHour);
	}

}
