package com.lorvirel.playerprp;

import android.os.Message;
import android.util.Log;

/*
 * Asks the service at most twice for the rating of the current song.
 */
final class RatingPollRunnable implements Runnable {
	final MediaPlaybackActivity activity;
	final IPlaybackService service;


	RatingPollRunnable(MediaPlaybackActivity activity, IPlaybackService service) {
		this.activity = activity;
		this.service = service;
	}


	@Override
	public final void run() {
		// poll twice, waiting in between
		for (int i = 0; i < 2; ++i) {
			int state;
			try {
				state = service.getRating();
			} catch (Exception ex) {
				Log.e("MediaPlaybackActivity", "Unexpected error in getRating(): ", ex);
				return;
			}
			// -1 means no value yet. Any other state goes to the UI handler as message 4, with the
			// value in obj.
			if (state != -1) {
				// Pass the rating to the UI thread
				Message msg = activity.uiHandler.obtainMessage(4);
				msg.obj = state;
				activity.uiHandler.sendMessage(msg);
				// We're done
				return;
			}
			if (i == 1) {
				// Failed twice, give up
				return;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					// An interrupt ends the poll without sending anything.
					return;
				}
			}
		}
	}
}
