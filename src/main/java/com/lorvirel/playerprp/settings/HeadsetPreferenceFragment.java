package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;

import com.lorvirel.playerprp.R;

/**
 * Implementation of the headset preferences
 *
 */
public final class HeadsetPreferenceFragment extends android.support.v7.preference.x
{
	@Override
	public final void a(String s)
	{
		b(s);

		// The use-headset listener reads isLockscreenAndroid from these settings.
		PlayerProSettings settings = PlayerProSettings.forContext(getActivity(), false);

		CheckBoxPreference overridePress = (CheckBoxPreference)a((CharSequence)"headset_use_db_press");
		ListPreference headsetLongPress = (ListPreference)a((CharSequence)"headset_long_press");
		overridePress.a(new HeadsetLongPressListener(this, headsetLongPress));
		// The list's a is set to the inverse of the checkbox's c(). HeadsetLongPressListener
		// applies the same inverse rule on every change.
		headsetLongPress.a(!overridePress.c());

		// Unchecking this box may open a confirmation dialog whose listeners reach this box again
		// by its key.
		CheckBoxPreference headsetUse = (CheckBoxPreference)a((CharSequence)"use_headset");
		headsetUse.a(new HeadsetUseListener(this, settings));
	}

	@Override
	public final void onActivityCreated(final Bundle savedData)
	{
		super.onActivityCreated(savedData);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.headset_settings);
	}
}
