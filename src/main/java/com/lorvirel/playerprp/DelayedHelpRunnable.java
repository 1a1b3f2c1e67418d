/*
 * Runnable that shows the rating help on the activity reached through its listener's runnable.
 */
package com.lorvirel.playerprp;

final class DelayedHelpRunnable implements Runnable {
	final HelpOverlayListener outer;


	DelayedHelpRunnable(HelpOverlayListener outer) {
		this.outer = outer;
	}


	@Override
	public final void run() {
		MediaPlaybackActivity.showRatingHelp(outer.runnable.activity);	
	}
}
