/*
 * Handles delayed stop messages: the service cleans up and then stops itself with its recorded
 * start id only when every idle condition in handleMessage holds; otherwise the message does
 * nothing.
 */
package com.lorvirel.playerprp;

import android.os.Handler;
import android.os.Message;

final class DelayedStopHandler extends Handler {
	final MediaPlaybackService service;

	DelayedStopHandler(MediaPlaybackService svc) {
		service = svc;
	}

	@Override
	public void handleMessage(Message msg) {
		// Stop the service only when it is idle
		if (!MediaPlaybackService.playing && !service.pausedByTransientLossOfFocus && !service.serviceInUse && !service.playerHandler.hasMessages(1)) {
			service.cleanUpBeforeStop();
			service.stopSelf(service.startId);
		}
	}
}
