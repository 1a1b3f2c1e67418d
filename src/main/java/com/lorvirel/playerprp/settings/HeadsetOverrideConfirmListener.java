/*
 * Handles Yes in the headset override dialog. It turns off the Android lock screen setting and
 * saves it, then tells the playback service to stop using the headset and the Android lock screen.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class HeadsetOverrideConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final HeadsetOverrideDialogFragment fragment;
	final Activity activity;

	HeadsetOverrideConfirmListener(HeadsetOverrideDialogFragment fragment, Activity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		PlayerProSettings settings = PlayerProSettings.forContext(this.activity, false);
		settings.setLockscreenAndroid(false);
		// The setting is saved before the service check, so it persists even when no service is
		// bound.
		settings.flush();

		final IPlaybackService service = MusicUtils.service;
		// Without a bound service, only the stored setting changes.
		if (service == null) {
			return;
		}

		try {
			service.setUseHeadset(false);
			service.setLockscreenAndroid(false);
		} catch (RemoteException exception) {
			// A failed remote call is logged and the dialog still closes normally.
			Log.e("HeadsetFragment", "Failed to set media session flags: ", (Throwable)exception);
		}
	}
}
