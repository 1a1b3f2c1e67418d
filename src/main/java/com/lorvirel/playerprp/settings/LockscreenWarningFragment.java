/*
 * Builds the dialog warning that the Android lockscreen is being turned off. Yes keeps the change,
 * and no rechecks lockscreen_android in the target fragment, which MediaSessionToggleListener sets
 * before showing the dialog.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class LockscreenWarningFragment extends AppCompatDialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Because the dialog is cancelable, dismissing it with back calls neither listener, so the
		// unchecked value stays, just as with yes.
		builder.setMessage(activity.getString(R.string.lockscreen_android_warning))
				.setTitle(activity.getString(R.string.lockscreen_android_warning_title))
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.lockscreen_android_warning_yes),
						new LockscreenWarningYesListener(this))
				.setNegativeButton(activity.getString(R.string.lockscreen_android_warning_no),
						new LockscreenWarningNoListener(this));
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
