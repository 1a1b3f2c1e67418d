/*
 * Builds the confirmation dialog shown before media sessions override the headset setting. Its yes
 * button stores and applies headset use, while its no button unchecks lockscreen_android in the
 * target fragment.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.lorvirel.playerprp.R;

public final class HeadsetOverrideFragment extends AppCompatDialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The no listener reads getTargetFragment(), so the caller must set a
		// LockscreenPreferenceFragment as target before showing this dialog, as
		// MediaSessionToggleListener does.
		builder.setMessage(activity.getString(R.string.lockscreen_override_headset_msg))
				.setTitle(activity.getString(R.string.lockscreen_override_headset_title))
				.setCancelable(true)
				.setPositiveButton(activity.getString(R.string.lockscreen_override_headset_yes),
						new HeadsetOverrideYesListener(this, activity))
				.setNegativeButton(activity.getString(R.string.lockscreen_override_headset_no),
						new HeadsetOverrideNoListener(this));
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
}
