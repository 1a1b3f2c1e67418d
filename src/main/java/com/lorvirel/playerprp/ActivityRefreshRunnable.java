/*
 * Runnable that, when run, asks the held activity to show its pack update dialog.
 */
package com.lorvirel.playerprp;

final class ActivityRefreshRunnable implements Runnable {
    final MediaPlaybackActivity activity;


	ActivityRefreshRunnable(MediaPlaybackActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void run() {
		activity.showPackUpdateDialog();
    }
}
