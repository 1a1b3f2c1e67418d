/*
 * Re-attaches the adapter to the grid, restores the scroll position, updates the empty view and
 * shows the grid. Nothing is done if the fragment is no longer added.
 */
package com.lorvirel.playerprp.genre;

final class ReloadRunnable implements Runnable {
	final GenreGridFragment fragment;

	ReloadRunnable(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (fragment.isAdded()) {
			fragment.setAdapter(fragment.adapter);
			GenreGridFragment.restoreScrollPosition(fragment);
			fragment.showEmptyState();
			fragment.setGridShown(true);
		}
	}
}
