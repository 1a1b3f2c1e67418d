package com.lorvirel.playerprp.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/**
 * ErrorDialogFragment is a popup dialog showing an error if there is a problem
 */

public final class ErrorDialogFragment extends AppCompatDialogFragment {

    // Sets up dialog box
	public static ErrorDialogFragment newInstance(){

    	ErrorDialogFragment frag = new ErrorDialogFragment();
        // Empty bundle, because the message takes no parameters.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Activity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The text goes through String.format with no arguments, so a % in it must be written %%.
		// Not cancelable, so only the ack button closes it.
		builder.setMessage(String.format(activity.getString(R.string.spleditor_error_msg)))
		       .setTitle(activity.getString(R.string.spleditor_missing_fields_title))
		       .setCancelable(false)
		       // When the ack button is pushed the dialog is dismissed
		       .setPositiveButton(activity.getString(R.string.spleditor_ack), new ErrorDismissListener(this));
		return builder.create();

	}

}
