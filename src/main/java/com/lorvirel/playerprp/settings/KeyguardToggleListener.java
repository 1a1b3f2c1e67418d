/*
 * Reacts to the keyguard checkbox: switching it on shows a cancelable warning dialog, and in
 * either direction the paired preference's enabled state follows the new value.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

final class KeyguardToggleListener implements Preference.OnPreferenceChangeListener {

	final LockscreenPreferenceFragment fragment;
	final CheckBoxPreference preference;

	KeyguardToggleListener(LockscreenPreferenceFragment fragment,
			CheckBoxPreference preference) {
		this.fragment = fragment;
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		Boolean warn = (Boolean) newValue;
		if (warn) {
			// Warn
			KeyguardWarningFragment warningDialog = new KeyguardWarningFragment();
			warningDialog.setCancelable(true);
			warningDialog.show(fragment.getFragmentManager(), "KeyGuardWarningFragment");
		}
		preference.setEnabled(warn.booleanValue());
		// Returning true lets the preference store the new value, whether or not the warning was
		// shown.
		return true;
	}

}
