package com.lorvirel.playerprp.settings;

import android.support.v7.preference.CheckBoxPreference;

/**
 * newValue must be a non-null Boolean, because unboxing a null throws.
 */
final class KeyguardToggleListener implements android.support.v7.preference.t {

	final LockscreenPreferenceFragment fragment;
	final CheckBoxPreference preference;

	KeyguardToggleListener(LockscreenPreferenceFragment fragment,
			CheckBoxPreference preference) {
		this.fragment = fragment;
		this.preference = preference;
	}

	@Override
	public final boolean a(Object newValue) {
		Boolean warn = (Boolean) newValue;
		if (warn) {
			// Warn
			KeyguardWarningFragment warningDialog = new KeyguardWarningFragment();
			warningDialog.setCancelable(true);
			warningDialog.show(fragment.getFragmentManager(), "KeyGuardWarningFragment");
		}
		// Runs on both paths, so the warning dialog never holds back the new value.
		preference.a(warn.booleanValue());
		return true;
	}

}
