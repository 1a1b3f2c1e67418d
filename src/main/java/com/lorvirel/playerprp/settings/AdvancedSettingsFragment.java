/*
 * Builds the advanced settings screen from an XML preference resource. It fixes the version
 * summary, gives the licenses and report entries their click handlers, and sets the action bar
 * title once the host activity exists.
 */
package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorvirel.playerprp.R;

public final class AdvancedSettingsFragment extends PreferenceFragmentCompat {
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// findPreference returns null for a key missing from this resource, and the call that
		// follows it would then throw.
		setPreferencesFromResource(R.xml.playerpro_settings, rootKey);
		Preference pref;
		pref = findPreference("ppo_version");
		pref.setSummary("5.0");
		pref = findPreference("ppo_licenses");
		pref.setOnPreferenceClickListener(new LicensesPreferenceListener(this));
		pref = findPreference("send_report");
		pref.setOnPreferenceClickListener(new ReportClickListener(this));
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host must be an AppCompatActivity with a support action bar, or this cast or the
		// setTitle call fails.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.getSupportActionBar().setTitle(R.string.advanced_settings);
	}
}
