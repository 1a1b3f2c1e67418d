/*
 * Shows a time picker preset with the stored night skin end time, or with the current time when
 * none is stored. The 12- or 24-hour format follows the device, and the picked time is saved
 * through NightTimeSkinEndTimeSetListener.
 */
package com.lorvirel.playerprp.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.format.DateFormat;

import com.lorvirel.playerprp.R;

import java.util.Calendar;

public final class NightTimeSkinEndFragment extends AppCompatDialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// What time to preset?
		FragmentActivity activity = getActivity();
		PlayerProSettings settings = PlayerProSettings.forContext(activity, true);
		int hour = settings.getNighttimeSkinEndHour();
		int min = settings.getNighttimeSkinEndMinutes();
		// A value of -1 in either field replaces both: a stored hour of 22 with minutes of -1
		// presets the current hour and minute, not 22.
		if (hour == -1 || min == -1) {
			// Get the current time
			Calendar cal = Calendar.getInstance();
			hour = cal.get(Calendar.HOUR_OF_DAY);
			min = cal.get(Calendar.MINUTE);
		}

		// Create a new instance of TimePickerDialog and return it
		TimePickerDialog dialog = new TimePickerDialog(activity,
				new NightTimeSkinEndTimeSetListener(this, settings),
				hour, min,
				DateFormat.is24HourFormat(activity));
		dialog.setTitle(R.string.nightskin_end_time);
		return dialog;
	}

}
