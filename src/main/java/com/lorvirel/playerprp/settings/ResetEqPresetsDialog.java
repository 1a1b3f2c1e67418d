/*
 * Builds the cancelable confirmation dialog for resetting the EQ presets. Confirm hands the
 * activity to ResetEqPresetsListener, and cancel only dismisses the dialog.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class ResetEqPresetsDialog extends AppCompatDialogFragment {
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The activity supplies the strings and is passed on to the confirm listener.
		Activity activity = getActivity();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder
			.setMessage(activity.getString(R.string.reset_eq_presets_msg))
			.setTitle(activity.getString(R.string.reset_eq_presets_title))
			.setCancelable(true)
			.setPositiveButton(activity.getString(R.string.confirm),
				new ResetEqPresetsListener(this, activity))
			.setNegativeButton(activity.getString(R.string.cancel),
				new ResetEqPresetsCancelListener(this));
		return alertDialogBuilder.create();
	}
}
