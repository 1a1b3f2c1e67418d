/*
 * Restarts the fragment's loader 0 when run, and skips it once the fragment is no longer attached
 * to its activity.
 */
package com.lorvirel.playerprp.track;

final class RestartLoaderRunnable implements Runnable {
	final TrackListFragment fragment;

	RestartLoaderRunnable(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (fragment.isAdded()) {
			fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
		}
	}
}
