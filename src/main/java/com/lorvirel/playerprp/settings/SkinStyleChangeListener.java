package com.lorvirel.playerprp.settings;

import android.support.v7.preference.ListPreference;

final class SkinStyleChangeListener implements android.support.v7.preference.t {

	final LockscreenPreferenceFragment fragment;
	final ListPreference listPreference;

	SkinStyleChangeListener(LockscreenPreferenceFragment fragment,
			ListPreference listPreference) {
		this.fragment = fragment;
		this.listPreference = listPreference;
	}

	@Override
	public final boolean a(Object newValue) {
		// Exact match on "slider". A null or any other value takes the false branch, and the
		// literal-first equals cannot throw on null.
		if ("slider".equals(newValue)) {
			listPreference.a(true);
		} else {
			listPreference.a(false);
		}
		return true;
	}

}
