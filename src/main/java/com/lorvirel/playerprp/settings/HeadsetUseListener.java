/*
 * Reacts to the use_headset checkbox by passing the new value to the playback service, or asking
 * for confirmation first when it is being unchecked while the Android lock screen is on.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class HeadsetUseListener implements Preference.OnPreferenceChangeListener
{
	final HeadsetPreferenceFragment fragment;
	final PlayerProSettings eqSettings;

	HeadsetUseListener(HeadsetPreferenceFragment fragment, PlayerProSettings eqSettings)
	{
		this.fragment = fragment;
		this.eqSettings = eqSettings;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object obj)
	{
		boolean newValue = ((Boolean)obj).booleanValue();

		// For example, newValue false with the Android lock screen off takes this branch. False
		// with it on goes to the dialog.
		if (newValue || !eqSettings.isLockscreenAndroid()) {
			final IPlaybackService service = MusicUtils.service;
			if (service == null) {
				return true;
			}

			try {
				if (newValue) {
					service.setUseHeadset(true);
				} else {
					service.setUseHeadset(false);
				}
			}
			catch (Exception e) {
				Log.e("HeadsetFragment", "Failed to set media session flag: ", e);
			}
		} else {
			// The target fragment lets the dialog's No button check the box again. The change is
			// still accepted below, so the box appears unchecked until the user answers.
			HeadsetOverrideDialogFragment confirm = new HeadsetOverrideDialogFragment();
			confirm.setTargetFragment(fragment, 0);
			confirm.setCancelable(false);
			confirm.show(fragment.getFragmentManager(), "OverrideHeadsetUncheckFragment");
		}

		return true;
	}
}
