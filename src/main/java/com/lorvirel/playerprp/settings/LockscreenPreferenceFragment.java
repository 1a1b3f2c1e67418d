/*
 * Builds the lock screen settings screen from the shared settings XML. Each checkbox and the
 * exit-mode list get a change listener, and the dependent items' initial enabled states are
 * computed here from the current values. The widget background alpha preference opens
 * WidgetAlphaFragment; every other preference dialog is left to the base class.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lorvirel.playerprp.R;

/**
 * Implementation of the lockscreen preferences
 *
 */
public final class LockscreenPreferenceFragment extends PreferenceFragmentCompat
{
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String s)
	{
		setPreferencesFromResource(R.xml.playerpro_settings, s);

		// True on API 18 and above; MediaSessionToggleListener receives it.
		boolean isJelly = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

		Activity activity = getActivity();
		activity.getResources();

		// The Player Pro lock screen state used for the initial autoUnlock rule comes from these
		// settings rather than from a checkbox.
		PlayerProSettings settings = PlayerProSettings.forContext(activity, false);

		CheckBoxPreference lockscreenAndroid = (CheckBoxPreference)findPreference("lockscreen_android");
		lockscreenAndroid.setOnPreferenceChangeListener(new MediaSessionToggleListener(this, settings, isJelly));

		CheckBoxPreference autoUnlock = (CheckBoxPreference)findPreference("lockscreen_auto_unlock");
		CheckBoxPreference lockscreenNoAuth = (CheckBoxPreference)findPreference("lockscreen_enable_keyguard");
		lockscreenNoAuth.setOnPreferenceChangeListener(new KeyguardToggleListener(this, autoUnlock));
		// autoUnlock is enabled only when the Player Pro lock screen is on and
		// lockscreenNoAuth is checked. KeyguardToggleListener is given autoUnlock as well.
		if (settings.isLockscreenPlayerPro() && lockscreenNoAuth.isChecked()) {
			autoUnlock.setEnabled(true);
		} else {
			autoUnlock.setEnabled(false);
		}


		CheckBoxPreference lockscreen = (CheckBoxPreference)findPreference("lockscreen_playerpro");
		// The toggle listener gets both dependent checkboxes so it can work with them when the
		// Player Pro lock screen changes.
		lockscreen.setOnPreferenceChangeListener(new LockscreenToggleListener(this, activity, lockscreenNoAuth, autoUnlock));

		ListPreference audioControlsType = (ListPreference)findPreference("lockscreen_audio_mode");

		ListPreference exitControlsType = (ListPreference)findPreference("lockscreen_exit_mode");
		// The listener receives the audio mode list, whose initial enabled state is set below from
		// the exit mode value.
		exitControlsType.setOnPreferenceChangeListener(new SkinStyleChangeListener(this, audioControlsType));

		String type = exitControlsType.getValue();
		// The audio mode list is enabled only when the exit mode value is "slider". Any other
		// value, including null, gives false.
		if ("slider".equals(type)) {
			audioControlsType.setEnabled(true);
		} else {
			audioControlsType.setEnabled(false);
		}
	}

	@Override
	public final void onDisplayPreferenceDialog(Preference preference)
	{

		DialogFragment f = null;
		String dialogKey = preference.getKey();

		// Only this preference type gets a custom dialog. The fragment tag is replaced with a
		// fixed name instead of the key.
		if (preference instanceof WidgetBackgroundAlphaPreference) {
			f = WidgetAlphaFragment.newInstance(dialogKey);
			dialogKey = "WidgetBackgroundAlphaPreference";
		}

		if (f != null) {
			// Making this fragment the target lets the dialog reach the settings screen that
			// opened it.
			f.setTargetFragment(this, 0);
			f.show(getFragmentManager(), dialogKey);
		} else {
			// Any other preference falls back to the base class's built-in dialogs.
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedData)
	{
		// The action bar title is set once the activity exists.
		super.onActivityCreated(savedData);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.lockscreen_settings);
	}
}
