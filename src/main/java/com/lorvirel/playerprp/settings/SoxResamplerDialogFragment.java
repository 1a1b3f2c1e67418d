/*
 * Shows a cancelable alert with the SoX resampler warning and a single acknowledge button.
 * SoxResamplerDialogListener only cancels the dialog, so no setting is changed here.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lorvirel.playerprp.R;

/**
 * Confirmation dialog to explain SoX resampler
 */
public final class SoxResamplerDialogFragment extends android.support.v7.app.AppCompatDialogFragment
{
	/**
	 * Construct the dialog
	 * @param savedInstanceState state of the dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The title, message and button text all come from the activity's string resources.
		builder.setMessage(activity.getString(R.string.sox_resampler_warning))
			.setTitle(activity.getString(R.string.sox_resampler_title)).setCancelable(true)
			.setPositiveButton(activity.getString(R.string.settings_ack), new SoxResamplerDialogListener(this));
		return builder.create();
	}
}
