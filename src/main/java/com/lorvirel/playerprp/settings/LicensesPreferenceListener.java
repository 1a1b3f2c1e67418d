package com.lorvirel.playerprp.settings;

import com.lorvirel.playerprp.R;

/**
 * The listener implementation for the licenses preference
 * <p>
 * This opens a dialog to display the third-party OpenSource licenses.
 */
final class LicensesPreferenceListener implements android.support.v7.preference.u
{
	final AdvancedSettingsFragment fragment;

	LicensesPreferenceListener(AdvancedSettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean a()
	{
		// The title comes from a string resource on the hosting fragment.
		a.a.a.g aboutDialog = a.a.a.g.a(fragment.getString(R.string.ppo_licenses_title));
		aboutDialog.setCancelable(true);
		// The fixed tag lets the dialog be found again in the fragment manager.
		aboutDialog.show(fragment.getFragmentManager(), "LicensesDialogFragment");
		return true;
	}
}
