package com.lorvirel.playerprp.settings;

import android.content.Intent;

import com.lorvirel.playerprp.utils.SendReportActivity;

/**
 * Starts SendReportActivity on every click and always returns false.
 */
final class ReportClickListener implements android.support.v7.preference.u {

	final AdvancedSettingsFragment fragment;

	ReportClickListener(AdvancedSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean a() {
		fragment.startActivity(new Intent(fragment.getActivity(),
				SendReportActivity.class));
		return false;
	}

}
