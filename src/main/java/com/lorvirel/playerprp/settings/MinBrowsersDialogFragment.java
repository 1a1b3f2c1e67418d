/*
 * Builds a cancelable alert that shows the minimum-browsers settings message under the general
 * settings title. Its single acknowledge button uses DialogCancelListener, which just cancels the
 * dialog.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

/**
 * Alert Dialog to warn the user about the minBrowsers options
 */
public final class MinBrowsersDialogFragment extends AppCompatDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.settings_min_browsers))
				.setTitle(activity.getString(R.string.general_settings))
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.settings_ack),
						new DialogCancelListener(this));
		return builder.create();
	}
}
