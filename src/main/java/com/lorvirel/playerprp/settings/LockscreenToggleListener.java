package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.support.v7.preference.CheckBoxPreference;

import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.lockscreen.LockScreenController;

final class LockscreenToggleListener implements android.support.v7.preference.t {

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
	public final boolean a(Object newValue) {
		boolean enabled = (boolean) ((Boolean) newValue);
		// Enabling while MediaPlaybackService.running is false stops the controller instead of
		// starting it.
		if (enabled && MediaPlaybackService.running) {
			LockScreenController.getInstance(activity).start();
		} else {
			LockScreenController.getInstance(activity).stop();
		}

		// True is passed only when this switch and keyguardPreference.c() are both true; every
		// other combination passes false.
		if (enabled && keyguardPreference.c()) {
			lockscreenPreference.a(true);
		} else {
			lockscreenPreference.a(false);
		}

		return true;
	}

}
