/*
 * Builds the headset settings screen from the shared settings XML and wires its two listeners. The
 * long-press list's enabled state follows the override checkbox, and unchecking use_headset goes
 * through HeadsetUseListener, which may show HeadsetOverrideDialogFragment with this fragment as
 * its target.
 */
package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorvirel.playerprp.R;

/**
 * Implementation of the headset preferences
 *
 */
public final class HeadsetPreferenceFragment extends PreferenceFragmentCompat
{
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String s)
	{
		// s is the root key, so only that part of the shared XML is shown.
		setPreferencesFromResource(R.xml.playerpro_settings, s);

		PlayerProSettings settings = PlayerProSettings.forContext(getActivity(), false);

		CheckBoxPreference overridePress = (CheckBoxPreference)findPreference("headset_use_db_press");
		ListPreference headsetLongPress = (ListPreference)findPreference("headset_long_press");
		overridePress.setOnPreferenceChangeListener(new HeadsetLongPressListener(this, headsetLongPress));
		// The list is enabled by the inverse of the checkbox's state. HeadsetLongPressListener
		// applies the same inverse rule on every change.
		headsetLongPress.setEnabled(!overridePress.isChecked());

		CheckBoxPreference headsetUse = (CheckBoxPreference)findPreference("use_headset");
		// The settings are passed so the listener can check the Android lock screen flag when the
		// box is unchecked.
		headsetUse.setOnPreferenceChangeListener(new HeadsetUseListener(this, settings));
	}

	@Override
	public final void onActivityCreated(final Bundle savedData)
	{
		// The title is set here because the activity's action bar is only reached once the
		// activity exists.
		super.onActivityCreated(savedData);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.headset_settings);
	}
}
