/*
 * When run on an attached fragment, reinstalls its adapter, restores the list position, updates
 * the empty message and shows the list.
 */
package com.lorvirel.playerprp.track;

final class ReloadRunnable implements Runnable {
	final TrackListFragment fragment;

	ReloadRunnable(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (fragment.isAdded()) {
			fragment.setAdapter(fragment.adapter);
			fragment.restoreListPosition();
			fragment.showEmptyMessage();
			fragment.setListShown(true);
		}
	}
}
