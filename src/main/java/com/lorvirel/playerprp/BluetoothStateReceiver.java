/*
 * Starts playback through HeadsetMicroService when a Bluetooth profile broadcast reports the
 * connected state and the Bluetooth auto-start setting is on.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothStateReceiver extends BroadcastReceiver {
	final HeadsetMicroService service;

	BluetoothStateReceiver(HeadsetMicroService headsetMicroService) {
		super();
		service = headsetMicroService;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Sticky replays at registration are skipped so only live changes start playback.
		if (!isInitialStickyBroadcast()) {
			int i = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
			// 2 = connected
			if (i == 2 && service.settings.isHeadsetBtAutoStart())
				HeadsetMicroService.startPlayback(context);
		}
	}
}
