/*
 * Maps telephony call states onto the service's ringing and offhook flags and its call hooks,
 * keeping the previous state in service.callState to tell an outgoing call, a missed call and an
 * ended call apart.
 */
package com.lorvirel.playerprp.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {

    final BaseLockScreenService service;

    CallStateListener(BaseLockScreenService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (service.callState == TelephonyManager.CALL_STATE_IDLE) {
                // outgoing call
                service.offhook = true;
            }
            // Runs both for outgoing calls and for incoming calls that are answered after ringing.
            service.onCallStarted();
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            service.ringing = true;
            service.onCallRinging();
        } else if (service.callState != 42) {
            // the first report after registering is skipped
            if (service.callState == TelephonyManager.CALL_STATE_RINGING) {
                // missed call
                service.ringing = false;
            } else {
                // An idle report after offhook ends a call, and onCallEnded runs before the flags
                // are cleared, so the hook still sees them set.
                service.onCallEnded();
                service.ringing = false;
                service.offhook = false;
            }
        }

        // Stored last, so every branch above compares against the previous state.
        service.callState = state;
    }

}
