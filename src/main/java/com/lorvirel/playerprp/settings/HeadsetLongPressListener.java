package com.lorvirel.playerprp.settings;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

final class HeadsetLongPressListener implements Preference.OnPreferenceChangeListener
{
	final HeadsetPreferenceFragment fragment;
	final ListPreference preference;

	HeadsetLongPressListener(HeadsetPreferenceFragment fragment, ListPreference preference)
	{
		this.fragment = fragment;
		this.preference = preference;
	}
	@Override
	public final boolean onPreferenceChange(Preference pref, Object obj)
	{
		// Passes the inverse of the new checkbox value to the list's setEnabled. This matches the rule used
		// when the screen is built. Every change is accepted.
		if (((Boolean)obj).booleanValue()) {
			preference.setEnabled(false);
		} else {
			preference.setEnabled(true);
		}
		return true;
	}
}
