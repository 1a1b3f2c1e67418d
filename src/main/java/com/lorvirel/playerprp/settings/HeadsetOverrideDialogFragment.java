package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.lorvirel.playerprp.R;

public final class HeadsetOverrideDialogFragment extends android.support.v7.app.AppCompatDialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Yes clears the Android lock screen setting and unmutes the service. No checks again
		// the target's use_headset box. The target fragment must be set before this is shown.
		builder.setMessage(activity.getString(R.string.headset_override_device_default_ls_msg))
			.setTitle(activity.getString(R.string.headset_override_device_default_ls_title)).setCancelable(true)
			.setPositiveButton(activity.getString(R.string.headset_override_device_default_ls_yes), new HeadsetOverrideConfirmListener(this, activity))
			.setNegativeButton(activity.getString(R.string.headset_override_device_default_ls_no), new HeadsetOverrideCancelListener(this));
		return builder.create();
	}
}
