package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

final class PhoneStateReceiver extends BroadcastReceiver {
	final HeadsetMicroService service;

	PhoneStateReceiver(HeadsetMicroService headsetMicroService) {
		super();
		service = headsetMicroService;
	}

	@Override
	public final void onReceive(Context context, Intent i) {
		// Ignores the sticky replay on registration, so only a real plug event acts.
		if (!isInitialStickyBroadcast()) {
			// The call state is read when the broadcast arrives, not taken from the intent.
			int callState = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
			// A missing extra yields -1, which never passes the check below.
			int state = i.getIntExtra("state", -1);

			// Only react to a plugged headset while no call is active
			if (  (callState == TelephonyManager.CALL_STATE_IDLE)
		            && (state == 1)
		            && (service.settings.isHeadsetAutoStart()) )
				HeadsetMicroService.startPlayback(context);
		}
	}
}
