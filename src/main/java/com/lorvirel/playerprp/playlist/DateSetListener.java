/*
 * Receives the date the user picks in the dialog built by DatePickerFragment and hands year, month
 * and day unchanged to the editor activity's setUpDate.
 */
package com.lorvirel.playerprp.playlist;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/* package */ final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final DatePickerFragment frag;
	final SPLEditActivity activity;

	DateSetListener(DatePickerFragment frag, SPLEditActivity activity){
		this.frag = frag;
		this.activity = activity;
	}
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
    	activity.setUpDate(year, month, day);
    }
}
