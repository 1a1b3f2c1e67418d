/*
 * Receives the time picked in the end-time dialog and writes its hour of day (0 to 23) and minute
 * into the settings object that the dialog fragment passed in.
 */
package com.lorvirel.playerprp.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class NightTimeSkinEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final NightTimeSkinEndFragment fragment;
	final PlayerProSettings settings;

	NightTimeSkinEndTimeSetListener(NightTimeSkinEndFragment fragment,
			PlayerProSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		settings.setNighttimeSkinEndHour(hourOfDay);
		settings.setNighttimeSkinEndMinutes(minuteOfHour);
	}

}
