/*
 * Enables the given list preference only when the style changes to "slider", disables it for any
 * other value, null included, and always accepts the change.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

final class SkinStyleChangeListener implements Preference.OnPreferenceChangeListener {

	final LockscreenPreferenceFragment fragment;
	final ListPreference listPreference;

	SkinStyleChangeListener(LockscreenPreferenceFragment fragment,
			ListPreference listPreference) {
		this.fragment = fragment;
		this.listPreference = listPreference;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		if ("slider".equals(newValue)) {
			listPreference.setEnabled(true);
		} else {
			listPreference.setEnabled(false);
		}
		return true;
	}

}
