/*
 * Reattaches the adapter and shows the artist list, doing nothing once the fragment is no longer
 * added. Scroll position is restored after the adapter is set and before the list is shown.
 */
package com.lorvirel.playerprp.artist;

final class ArtistReloadTask implements Runnable {
    final ArtistListFragment owner;

	ArtistReloadTask(ArtistListFragment owner) {
        this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.isAdded()) {
			owner.setAdapter(owner.adapter);
			owner.restoreScrollPosition();
			owner.updateEmptyView();
			owner.setListShown(true);
		}
	}
}
