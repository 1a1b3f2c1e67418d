/*
 * Defers a call to the activity's registerInternal() until this Runnable is run.
 */
package com.lorvirel.playerprp.track;

final class DisplayLyricsRunnable implements Runnable {
	final DisplayLyricsActivity activity;
	
	DisplayLyricsRunnable(DisplayLyricsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.registerInternal();
	}
}
