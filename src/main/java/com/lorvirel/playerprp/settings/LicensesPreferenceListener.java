package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import com.lorvirel.playerprp.R;

/**
 * The listener implementation for the licenses preference
 * <p>
 * This opens a dialog to display the third-party OpenSource licenses.
 */
final class LicensesPreferenceListener implements Preference.OnPreferenceClickListener
{
	final AdvancedSettingsFragment fragment;

	LicensesPreferenceListener(AdvancedSettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref)
	{
		// The title comes from a string resource on the hosting fragment.
		LicensesDialogFragment aboutDialog = LicensesDialogFragment.newInstance(fragment.getString(R.string.ppo_licenses_title));
		aboutDialog.setCancelable(true);
		// The fixed tag lets the dialog be found again in the fragment manager.
		aboutDialog.show(fragment.getFragmentManager(), "LicensesDialogFragment");
		return true;
	}
}
