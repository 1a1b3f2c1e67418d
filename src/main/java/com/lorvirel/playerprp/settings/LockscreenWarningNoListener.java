/*
 * Handles the no button of the lockscreen warning by checking lockscreen_android again in the
 * target fragment, which reverts the switch-off that opened the dialog.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;
import android.support.v7.preference.CheckBoxPreference;

final class LockscreenWarningNoListener implements DialogInterface.OnClickListener {

	final LockscreenWarningFragment dialogFragment;

	LockscreenWarningNoListener(LockscreenWarningFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Restore the Android lockscreen checkbox
		LockscreenPreferenceFragment lockscreenFragment = 
				(LockscreenPreferenceFragment)dialogFragment.getTargetFragment();
		// Both casts require the target to be a LockscreenPreferenceFragment and this key to name
		// a CheckBoxPreference.
		CheckBoxPreference lockscreenPreference = 
				(CheckBoxPreference)lockscreenFragment.findPreference("lockscreen_android");
		lockscreenPreference.setChecked(true);
		dialog.cancel();
	}

}
