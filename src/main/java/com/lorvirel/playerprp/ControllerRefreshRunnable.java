/*
 * Runnable that calls straight into the activity's sliding panel, so that panel must be non-null
 * when it runs.
 */
package com.lorvirel.playerprp;

/**
 * Expands the sliding panel.
 */
final class ControllerRefreshRunnable implements Runnable {
    final MediaPlaybackActivity activity;


	ControllerRefreshRunnable(MediaPlaybackActivity activity) {
		this.activity = activity;
	}


	@Override
	public final void run() {
        activity.slidingPanel.expandPanel();
    }
}
