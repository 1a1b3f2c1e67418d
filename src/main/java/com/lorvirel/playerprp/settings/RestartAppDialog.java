/*
 * Builds a cancelable confirmation dialog. Its positive button runs RestartAppConfirmListener with
 * the host activity, and its negative button only cancels. Its title, message and button labels
 * come from the dsp_pack string resources.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class RestartAppDialog extends AppCompatDialogFragment {
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The activity supplies the strings and is kept by the confirm listener so it can be
		// finished.
		Activity activity = getActivity();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder
			.setMessage(activity.getString(R.string.dsp_pack_restart_warning))
			.setTitle(activity.getString(R.string.dsp_pack_title))
			.setCancelable(true)
			.setPositiveButton(activity.getString(R.string.dsp_pack_restart_yes),
				new RestartAppConfirmListener(this, activity))
			.setNegativeButton(activity.getString(R.string.dsp_pack_restart_no),
				new RestartAppCancelListener(this));
		return alertDialogBuilder.create();
	}
}
