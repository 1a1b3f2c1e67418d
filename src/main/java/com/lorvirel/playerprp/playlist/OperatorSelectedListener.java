/*
 * Reacts to a choice in a rule's field spinner. It picks the operator list that suits the field's
 * kind, sets what the value box accepts, and records the kind as flags on the shared RuleItem,
 * whose initialized flag separates the first callback from later ones.
 */
package com.lorvirel.playerprp.playlist;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorvirel.playerprp.R;

final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener {

	final SPLEditActivity activity;
	final RuleItem state;
	final EditText valueText;
	final Spinner operatorSpinner;

    OperatorSelectedListener(SPLEditActivity activity, RuleItem state, EditText valueText, Spinner operatorSpinner) {
    	this.activity = activity;
    	this.state = state;
    	this.valueText = valueText;
    	this.operatorSpinner = operatorSpinner;
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A Spinner reports a selection when it is first laid out, so the value is cleared only on
        // later changes and a loaded value survives the first call.
        if (state.initialized) {
            // Clear out the value when the field changes
            valueText.setText("");
        }
        // pos is the position in the field spinner; pick the matching operators
        int optionId;
        // Positions 0-3 and 12 are text fields: any text, no length limit, and all four kind flags
        // reset.
        if (pos == 0 || pos == 1 || pos == 2 || pos == 3 || pos == 12) {
            optionId = R.array.spleditor_stringoperatorsarray;
            valueText.setKeyListener(TextKeyListener.getInstance(true, TextKeyListener.Capitalize.NONE));
            valueText.setFilters(new InputFilter[0]);
            state.isDate = false;
            state.isRating = false;
            state.isDuration = false;
            state.isBoolean = false;
        } else if (pos == 6 || pos == 7 || pos == 11) {
        	// Date fields keep whatever key listener and filters the previously selected field
        	// left on the value box.
        	optionId = R.array.spleditor_dateoperatorsarray;
        	state.isDate = true;
        	state.isRating = false;
        	state.isDuration = false;
        	state.isBoolean = false;
        } else if (pos == 13) {
        	optionId = R.array.spleditor_booloperatorsarray;
        	state.isDate = false;
        	state.isRating = false;
        	state.isDuration = false;
        	state.isBoolean = true;
        } else {
            // Every remaining position gets numeric operators; only 5, 9 and 10 change the key
            // listener, 4 and 8 set the rating or duration flag, and any other position such as 14
            // leaves both flags as they were.
            if (pos == 9 || pos == 10) {
                valueText.setKeyListener(DigitsKeyListener.getInstance());
                valueText.setFilters(new InputFilter[0]);
                state.isRating = false;
                state.isDuration = false;
            } else if (pos == 5) {
                valueText.setKeyListener(DigitsKeyListener.getInstance());
                // Digits only, at most four, so 1999 fits and a fifth digit is refused.
                valueText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                state.isRating = false;
                state.isDuration = false;
            } else if (pos == 4) {
                state.isRating = true;
                state.isDuration = false;
            } else if (pos == 8) {
                state.isRating = false;
                state.isDuration = true;
            }
            state.isDate = false;
            state.isBoolean = false;
            optionId = R.array.spleditor_numoperatorsarray;
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( activity,
                optionId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operatorSpinner.setAdapter(adapter);
        // Restore the saved operator on the first selection
        if (!state.initialized && state.operatorPosition != -1) {
            // Runs only on the first callback when an operator was saved (-1 means none), and
            // after setAdapter, because the position indexes the new list.
            operatorSpinner.setSelection(state.operatorPosition);
        }
        state.initialized = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
