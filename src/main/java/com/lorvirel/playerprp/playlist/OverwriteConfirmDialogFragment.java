package com.lorvirel.playerprp.playlist;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/*
 * OverwriteConfirmDialogFragment is a popup dialog to ask if the user wants to overwrite an SPL file
 */

public final class OverwriteConfirmDialogFragment extends AppCompatDialogFragment {

	// Sets up dialog box
	public static OverwriteConfirmDialogFragment newInstance(String name){

    	OverwriteConfirmDialogFragment frag = new OverwriteConfirmDialogFragment();

        Bundle args = new Bundle();

        args.putString("name", name);

        frag.setArguments(args);

        return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// The cast requires an SPLEditActivity host, whose doSave the positive button calls.
		SPLEditActivity activity = (SPLEditActivity) getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Only the positive button saves. Both the negative button and cancelling with back or an
		// outside tap close the dialog without saving.
		builder.setMessage(activity.getString(R.string.spleditor_overwrite_msg, getArguments().getString("name")))
		       .setTitle(activity.getString(R.string.spleditor_overwrite_confirm_title))
		       .setCancelable(true)
		       // positive/overwrite button performs the overwrite
		       .setPositiveButton(activity.getString(R.string.spleditor_overwrite), new OverwriteConfirmListener(this, activity))
		       // negative/cancel button dismiss the dialog
		       .setNegativeButton(activity.getString(R.string.spleditor_cancel), new OverwriteCancelListener(this));
		return builder.create();

	}

}
