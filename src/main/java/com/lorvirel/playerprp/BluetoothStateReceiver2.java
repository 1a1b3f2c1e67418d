/*
 * Listens for Bluetooth A2DP connection changes and, depending on user settings, resumes playback
 * when a headset connects while stopped, or pauses it when one disconnects while playing.
 */
package com.lorvirel.playerprp;

import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothStateReceiver2 extends BroadcastReceiver
{
	final MediaPlaybackService service;

	BluetoothStateReceiver2(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// The sticky state delivered at registration is skipped, so only real transitions act.
		if (isInitialStickyBroadcast())
			return;

		// The state is -1 when the extra is absent, which matches neither branch.
		final int a2dpState = intent
				.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);

		if (a2dpState == BluetoothA2dp.STATE_CONNECTED && !MediaPlaybackService.playing
				&& service.settings.isHeadsetBtAutoStart()) {
			service.resumePlayback(false);
		} else if ((a2dpState == BluetoothA2dp.STATE_DISCONNECTING
				|| a2dpState == BluetoothA2dp.STATE_DISCONNECTED) && MediaPlaybackService.playing
				&& service.settings.isHeadsetBtAutoStop()) {
			service.pause();
		}
	}
}
