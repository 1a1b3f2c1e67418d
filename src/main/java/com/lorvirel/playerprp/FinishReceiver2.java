/*
 * Finishes the held activity on every broadcast delivered to it, reading neither the context nor
 * the intent's action.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that finishes the activity when its broadcast arrives.
 */
final class FinishReceiver2 extends BroadcastReceiver {
    final MediaPlaybackActivity activity;


	FinishReceiver2(MediaPlaybackActivity activity) {
		this.activity = activity;
	}


	@Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
