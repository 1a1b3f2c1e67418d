package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.lockscreen.LockScreenController;

final class LockscreenToggleListener implements Preference.OnPreferenceChangeListener {

	final LockscreenPreferenceFragment fragment;
	final Activity activity;
	final CheckBoxPreference keyguardPreference;
	final CheckBoxPreference lockscreenPreference;

	LockscreenToggleListener(LockscreenPreferenceFragment fragment, Activity activity,
			CheckBoxPreference keyguardPreference, CheckBoxPreference lockscreenPreference) {
		this.fragment = fragment;
		this.activity = activity;
		this.keyguardPreference = keyguardPreference;
		this.lockscreenPreference = lockscreenPreference;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		boolean enabled = (boolean) ((Boolean) newValue);
		// Enabling while MediaPlaybackService.running is false stops the controller instead of
		// starting it.
		if (enabled && MediaPlaybackService.running) {
			LockScreenController.getInstance(activity).start();
		} else {
			LockScreenController.getInstance(activity).stop();
		}

		// True is passed only when this switch and keyguardPreference are both checked; every
		// other combination passes false.
		if (enabled && keyguardPreference.isChecked()) {
			lockscreenPreference.setEnabled(true);
		} else {
			lockscreenPreference.setEnabled(false);
		}

		return true;
	}

}
