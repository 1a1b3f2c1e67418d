/*
 * Handles the media session toggle in three cases. Switching it on while headset use is off shows
 * the non-cancelable headset override dialog. Switching it off when the lockscreen was on at
 * construction shows the lockscreen warning. Any other case sends the new value straight to the
 * playback service. Each dialog gets the owning fragment as its target so its buttons can reach
 * lockscreen_android.
 */
package com.lorvirel.playerprp.settings;

import android.os.RemoteException;
import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class MediaSessionToggleListener implements Preference.OnPreferenceChangeListener {

	final LockscreenPreferenceFragment fragment;
	final PlayerProSettings settings;
	/**
	 * This value is fixed at construction and is not updated by later toggles.
	 */
	final boolean lockscreenWasEnabled;

	MediaSessionToggleListener(
			LockscreenPreferenceFragment fragment,
			PlayerProSettings settings,
			boolean lockscreenWasEnabled) {
		this.fragment = fragment;
		this.settings = settings;
		this.lockscreenWasEnabled = lockscreenWasEnabled;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		final boolean enableSessions = (boolean)((Boolean)newValue);

		if (enableSessions && !settings.isUseHeadset()) {
			// Ask before overriding the headset setting
			HeadsetOverrideFragment warningDialog = new HeadsetOverrideFragment();
			warningDialog.setTargetFragment(fragment, 0);
			// Because the dialog is not cancelable, the user must press yes or no, so one of the
			// two headset listeners always runs.
			warningDialog.setCancelable(false);
			warningDialog.show(fragment.getFragmentManager(), "HeadsetOverrideCheckFragment");
		} else if (!enableSessions && lockscreenWasEnabled) {
			// Warn before turning off the Android lockscreen
			LockscreenWarningFragment warningDialog = new LockscreenWarningFragment();
			warningDialog.setTargetFragment(fragment, 0);
			warningDialog.setCancelable(true);
			warningDialog.show(fragment.getFragmentManager(), "DisableAndroidLSCheckFragment");
		} else {
			// Pass the new value to the playback service
			IPlaybackService ps = MusicUtils.service;
			// If the service is not bound, nothing is sent; a RemoteException is only logged.
			if (ps != null) {
				try {
					if (enableSessions) {
						ps.setLockscreenAndroid(true);
					} else {
						ps.setLockscreenAndroid(false);
					}
				} catch (RemoteException ex) {
					Log.e("LockscreenFragment", "Failed to set media session flag: ", ex);
				}
			}
		}

		// True is returned in every branch, so the new value is stored even while a dialog is
		// open; the dialog's no button reverts it.
		return true;
	}

}
