/*
 * Runnable that shows the now-playing list help on the activity reached through the listener it
 * holds.
 */
package com.lorvirel.playerprp;

final class DeferredControlHelpRunnable implements Runnable {
	final ControlHelpListener outer;


	DeferredControlHelpRunnable(ControlHelpListener outer) {
		this.outer = outer;
	}


	@Override
	public final void run() {
		MediaPlaybackActivity.showNowPlayingListHelp(outer.activity);
	}
}
