/*
 * Records listening statistics on the handler's thread. A message with what 1 carries one path
 * whose play count is incremented, and what 2 carries an array of paths whose skip counts are
 * incremented. Any other message is ignored.
 */
package com.lorvirel.playerprp;

import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.music.MusicStatsHelper;

final class ServiceMessageHandler extends Handler {
	final MediaPlaybackService service;

	ServiceMessageHandler(MediaPlaybackService svc) {
		service = svc;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			String path = (String)msg.obj;
			MusicStatsHelper.incrementPlayCount(service, path);
			break;
		}
		case 2: {
			String[] paths = (String[])msg.obj;
			MusicStatsHelper.incrementSkipCounts(service, paths);
			return;
		}
		default:
			break;
		}
	}
}
