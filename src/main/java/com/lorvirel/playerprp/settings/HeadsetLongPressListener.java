package com.lorvirel.playerprp.settings;

import android.support.v7.preference.ListPreference;

final class HeadsetLongPressListener implements android.support.v7.preference.t
{
	final HeadsetPreferenceFragment fragment;
	final ListPreference preference;

	HeadsetLongPressListener(HeadsetPreferenceFragment fragment, ListPreference preference)
	{
		this.fragment = fragment;
		this.preference = preference;
	}
	@Override
	public final boolean a(Object obj)
	{
		// Passes the inverse of the new checkbox value to the list's a. This matches the rule used
		// when the screen is built. Every change is accepted.
		if (((Boolean)obj).booleanValue()) {
			preference.a(false);
		} else {
			preference.a(true);
		}
		return true;
	}
}
