/*
 * Shows a cancelable alert saying that the named playlist cannot be overwritten. The name travels
 * in the fragment's argument bundle under the key "name", and the single acknowledge button only
 * dismisses the dialog.
 */
package com.lorvirel.playerprp.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/*
 * CannotOverwriteDialogFragment is a popup dialog showing an error if there is a problem when trying to overwrite an SPL file
 */

public final class CannotOverwriteDialogFragment extends AppCompatDialogFragment {

	public static CannotOverwriteDialogFragment newInstance(String name){

    	CannotOverwriteDialogFragment frag = new CannotOverwriteDialogFragment();

        Bundle args = new Bundle();

        args.putString("name", name);

        frag.setArguments(args);

        return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Activity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Create this fragment through newInstance, since the arguments bundle read here is set
		// only there; the stored name fills the placeholder of the message string resource.
		builder.setMessage(activity.getString(R.string.spleditor_cannot_overwrite_msg, getArguments().getString("name")))
		       .setTitle(activity.getString(R.string.spleditor_missing_fields_title))
		       .setCancelable(true)
		       // positive/dismiss button selected
		       .setPositiveButton(activity.getString(R.string.spleditor_ack), new CannotOverwriteDismissListener(this));
		return builder.create();

	}

}
