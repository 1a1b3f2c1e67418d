package com.lorvirel.playerprp.playlist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * A dialog picker fragment for picking a date
 */
public final class DatePickerFragment extends AppCompatDialogFragment {

	// Sets up dialog box
    public static DatePickerFragment newInstance(int year, int month, int day) {
        // Values travel in the arguments bundle so they survive the fragment manager recreating
        // the fragment.
        DatePickerFragment frag = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt( "year", year);
        args.putInt( "month", month);
        args.putInt( "day", day);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the host to be SPLEditActivity; any other host throws
        // ClassCastException.
        SPLEditActivity context = (SPLEditActivity) getActivity();

        // Use the date passed in the arguments as the date in the picker
        final int year = getArguments().getInt("year");
        // month is handed to DatePickerDialog unchanged, and that dialog counts months from 0 (0
        // to 11).
        final int month = getArguments().getInt("month");
        final int day = getArguments().getInt("day");

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(context, new DateSetListener(this, context), year, month, day);
    }
}
