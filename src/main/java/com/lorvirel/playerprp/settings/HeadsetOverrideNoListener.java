/*
 * Handles the no button of the headset override dialog by unchecking lockscreen_android in the
 * target fragment, which reverts the toggle that opened the dialog.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;
import android.support.v7.preference.CheckBoxPreference;

final class HeadsetOverrideNoListener implements DialogInterface.OnClickListener {

	final HeadsetOverrideFragment dialogFragment;

	HeadsetOverrideNoListener(HeadsetOverrideFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Turn off the Android Lockscreen
		LockscreenPreferenceFragment lockscreenFragment = 
				(LockscreenPreferenceFragment)dialogFragment.getTargetFragment();
		// Both casts throw ClassCastException unless the target is a LockscreenPreferenceFragment
		// and this key names a CheckBoxPreference.
		CheckBoxPreference lockscreenPreference = 
				(CheckBoxPreference)lockscreenFragment.findPreference("lockscreen_android");
		lockscreenPreference.setChecked(false);
		dialog.cancel();
	}

}
