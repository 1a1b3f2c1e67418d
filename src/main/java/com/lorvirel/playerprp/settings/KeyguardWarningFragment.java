/*
 * Builds the cancelable warning dialog shown when the keyguard option is switched on. Its single
 * button only cancels the dialog through KeyguardWarningAckListener, so the dialog changes no
 * setting.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class KeyguardWarningFragment extends AppCompatDialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The strings are looked up through getActivity(), so the dialog must be created while the
		// fragment is attached.
		builder.setMessage(activity.getString(R.string.lockscreen_key_guard_warning))
				.setTitle(activity.getString(R.string.lockscreen_enable_keyguard_title))
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.settings_ack),
						new KeyguardWarningAckListener(this));
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
