package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.R;

/**
 * Advanced settings screen. It shows a fixed version string and attaches the licenses and report
 * click handlers.
 */
public final class AdvancedSettingsFragment extends android.support.v7.preference.x {
	@Override
	public final void a(String rootKey) {
		b(rootKey);
		Preference pref;
		pref = a((CharSequence) "ppo_version");
		pref.a("5.0");
		pref = a((CharSequence) "ppo_licenses");
		pref.a(new LicensesPreferenceListener(this));
		pref = a((CharSequence) "send_report");
		pref.a(new ReportClickListener(this));
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host must be an AppCompatActivity with a support action bar for this title call.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.getSupportActionBar().setTitle(R.string.advanced_settings);
	}
}
