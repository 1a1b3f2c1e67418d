/*
 * Plain holder linking the playlist editor's widgets to the RuleItem they display; listeners read
 * its public fields directly, as ConditionalClickListener checks whether the save button is
 * enabled before toggling a rule.
 */
package com.lorvirel.playerprp.playlist;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 *
 * Holder for the editor views and the rule they show
 *
 */
/* package */ final class SplEditorViews {
	public Button cancelButton;
	public Button saveButton;
	public EditText value2Edit;
	public EditText value3Edit;
	public EditText valueEdit;
	public Spinner operatorSpinner;
	public Spinner unitSpinner;
	public View valueRow;
	public View dateRow;
	public Button dateButton;
	public Spinner typeSpinner;
	public Spinner orderSpinner;
	public RatingBar ratingBar;
	public TextView titleView;
	public RuleItem rule;
};
