package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver2 extends BroadcastReceiver
{
	final MediaPlaybackService service;

	PhoneStateReceiver2(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final TelephonyManager tmgr = (TelephonyManager)context.getSystemService(
				Context.TELEPHONY_SERVICE);
		final int initialCallState = tmgr.getCallState();
			
		// A missing extra gives -1, which matches neither branch.
		final int headsetState = intent.getIntExtra("state", -1);

		// Resume playback when a headset is plugged in outside of a call
		if (!MediaPlaybackService.playing
				&& initialCallState == TelephonyManager.CALL_STATE_IDLE
				&& headsetState == 1 // headset plugged in
				&& service.settings.isHeadsetAutoStart()
				&& !isInitialStickyBroadcast()) {
			service.play();
		}
	
			// If the user is in a phone call and the headset state changes to disconnected
			if ((initialCallState == TelephonyManager.CALL_STATE_OFFHOOK
				|| initialCallState == TelephonyManager.CALL_STATE_RINGING)
				&& headsetState == 0) {
			
				// When the headset is unplugged during a ringing or active call, the flag is
				// cleared so regaining focus does not resume playback.
				service.pausedByTransientLossOfFocus = false;
			}
	}
}
