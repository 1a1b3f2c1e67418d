/*
 * Builds the cancelable confirmation dialog shown before the DSP pack is enabled. Its positive
 * button hands the host activity to DspPackRestartConfirmListener, and its negative button only
 * cancels.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class DspPackRestartDialog extends AppCompatDialogFragment {
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The activity supplies every string here and is kept by the confirm listener for the
		// restart.
		Activity activity = getActivity();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder
			.setMessage(activity.getString(R.string.dsp_pack_restart_warning))
			.setTitle(activity.getString(R.string.dsp_pack_title))
			.setCancelable(true)
			.setPositiveButton(activity.getString(R.string.dsp_pack_restart_yes),
				new DspPackRestartConfirmListener(this, activity))
			.setNegativeButton(activity.getString(R.string.dsp_pack_restart_no),
				new DspPackRestartCancelListener(this));
		return alertDialogBuilder.create();
	}
}
