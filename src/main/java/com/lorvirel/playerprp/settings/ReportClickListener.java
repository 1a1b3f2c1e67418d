/*
 * Opens SendReportActivity with an explicit intent built from the fragment's activity when the
 * report preference is clicked; returning false leaves the click unmarked as handled.
 */
package com.lorvirel.playerprp.settings;

import android.content.Intent;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.utils.SendReportActivity;

final class ReportClickListener implements Preference.OnPreferenceClickListener {

	final AdvancedSettingsFragment fragment;

	ReportClickListener(AdvancedSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		fragment.startActivity(new Intent(fragment.getActivity(),
				SendReportActivity.class));
		return false;
	}

}
