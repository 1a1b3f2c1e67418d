/*
 * Handles the yes button of the headset override dialog. It stores headset use through
 * PlayerProSettings, then, if the playback service is bound, tells the service to use the headset
 * and turn on the Android lockscreen.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class HeadsetOverrideYesListener implements DialogInterface.OnClickListener {

	final HeadsetOverrideFragment dialogFragment;
	final Activity activity;

	HeadsetOverrideYesListener(HeadsetOverrideFragment dialogFragment, Activity activity) {
		this.dialogFragment = dialogFragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		PlayerProSettings settings = PlayerProSettings.forContext(activity, false);
		settings.enableHeadset();
		// flush() runs right after enableHeadset(), so the stored change is made before any
		// service call and does not depend on the service.
		settings.flush();
		IPlaybackService ps = MusicUtils.service;
		// When MusicUtils.service is null, only the stored setting changes; a RemoteException is
		// logged and not rethrown.
		if (ps != null) {
			try {
				// Both calls share one try, so if setUseHeadset throws, setLockscreenAndroid is skipped.
				ps.setUseHeadset(true);
				ps.setLockscreenAndroid(true);
			} catch (RemoteException ex) {
				Log.e("LockscreenFragment", "Failed to set media session flags: ", ex);
			}
		}
	}

}
