/*
 * Handles the No button of the headset override dialog by checking use_headset again on the
 * dialog's target fragment, then cancelling the dialog.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;
import android.support.v7.preference.CheckBoxPreference;

final class HeadsetOverrideCancelListener implements android.content.DialogInterface.OnClickListener
{
	final HeadsetOverrideDialogFragment fragment;

	HeadsetOverrideCancelListener(HeadsetOverrideDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Works only when the target was set to a HeadsetPreferenceFragment, as HeadsetUseListener
		// does before showing the dialog.
		HeadsetPreferenceFragment parent = (HeadsetPreferenceFragment)fragment.getTargetFragment();
		((CheckBoxPreference)parent.findPreference("use_headset")).setChecked(true);

		dialog.cancel();
	}
}
