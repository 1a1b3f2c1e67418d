/*
 * Opens a date picker for one rule's date when its button is tapped, first copying the rule index
 * and its year, month and day into the editor activity, so the activity holds which rule is being
 * edited while the dialog is open.
 */
package com.lorvirel.playerprp.playlist;

import android.view.View;

final class DatePickerClickListener implements View.OnClickListener {

	final SPLEditActivity activity;
	final RuleItem item;

    DatePickerClickListener(SPLEditActivity activity, RuleItem item) {
    	this.activity = activity;
    	this.item = item;
    }

    @Override
    public void onClick(View v) {
		// Remember the rule and the date being edited
		activity.currentRule = item.index;
		activity.year = item.year;
		activity.month = item.month;
		activity.day = item.day;
        final DatePickerFragment dateDialog = DatePickerFragment.newInstance(activity.year,  activity.month,  activity.day);
        dateDialog.show(activity.getSupportFragmentManager(), "DatePicketFragment");
    }
}
