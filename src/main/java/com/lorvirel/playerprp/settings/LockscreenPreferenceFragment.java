package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.R;

/**
 * Implementation of the lockscreen preferences
 *
 */
public final class LockscreenPreferenceFragment extends android.support.v7.preference.x
{
	@Override
	public final void a(String s)
	{
		b(s);

		// True on API 18 and later. Only the media session toggle listener uses it.
		boolean isJelly = Build.VERSION.SDK_INT >= 18; /* Build.VERSION_CODES.JELLY_BEAN_MR2 */

		Activity activity = getActivity();
		activity.getResources();

		PlayerProSettings settings = PlayerProSettings.forContext(activity, false);

		CheckBoxPreference lockscreenAndroid = (CheckBoxPreference)a((CharSequence)"lockscreen_android");
		// The settings instance is shared with this listener and is read again below for
		// isLockscreenPlayerPro.
		lockscreenAndroid.a(new MediaSessionToggleListener(this, settings, isJelly));

		CheckBoxPreference autoUnlock = (CheckBoxPreference)a((CharSequence)"lockscreen_auto_unlock");
		CheckBoxPreference lockscreenNoAuth = (CheckBoxPreference)a((CharSequence)"lockscreen_enable_keyguard");
		lockscreenNoAuth.a(new KeyguardToggleListener(this, autoUnlock));
		// autoUnlock's a gets true only when the Player Pro lock screen is on and
		// lockscreenNoAuth.c() is true. KeyguardToggleListener is given autoUnlock as well.
		if (settings.isLockscreenPlayerPro() && lockscreenNoAuth.c()) {
			autoUnlock.a(true);
		} else {
			autoUnlock.a(false);
		}


		CheckBoxPreference lockscreen = (CheckBoxPreference)a((CharSequence)"lockscreen_playerpro");
		// This listener is given both dependent checkboxes together with the activity.
		lockscreen.a(new LockscreenToggleListener(this, activity, lockscreenNoAuth, autoUnlock));

		ListPreference audioControlsType = (ListPreference)a((CharSequence)"lockscreen_audio_mode");

		ListPreference exitControlsType = (ListPreference)a((CharSequence)"lockscreen_exit_mode");
		// SkinStyleChangeListener is given the audio mode list for later changes to the exit mode.
		exitControlsType.a(new SkinStyleChangeListener(this, audioControlsType));

		String type = exitControlsType.p();
		// The audio mode list's a gets true only when the exit mode value is "slider". Any other
		// value, including null, gives false.
		if ("slider".equals(type)) {
			audioControlsType.a(true);
		} else {
			audioControlsType.a(false);
		}
	}

	/**
	 * Only WidgetBackgroundAlphaPreference gets a custom dialog; every other preference falls back
	 * to super.
	 */
	@Override
	public final void b(Preference preference)
	{

		DialogFragment f = null;
		String dialogKey = preference.A();

		if (preference instanceof WidgetBackgroundAlphaPreference) {
			f = WidgetAlphaFragment.newInstance(dialogKey);
			// The tag is replaced by a fixed name, so the dialog has the same tag whatever the
			// preference key is.
			dialogKey = "WidgetBackgroundAlphaPreference";
		}

		if (f != null) {
			// The dialog targets this screen so it can report back to it.
			f.setTargetFragment(this, 0);
			f.show(getFragmentManager(), dialogKey);
		} else {
			super.b(preference);
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedData)
	{
		super.onActivityCreated(savedData);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.lockscreen_settings);
	}
}
