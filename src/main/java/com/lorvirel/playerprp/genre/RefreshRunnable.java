/*
 * Puts the genre list back on screen: it reattaches the adapter, restores the scroll position,
 * updates the empty view and shows the list.
 */
package com.lorvirel.playerprp.genre;

final class RefreshRunnable implements Runnable {
    final GenreListFragment genreFragment;

    RefreshRunnable(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    @Override
    public final void run() {
        // All of this is skipped when the fragment is no longer attached to an activity.
        if (genreFragment.isAdded()) {
            genreFragment.setAdapter(genreFragment.adapter);
            genreFragment.restoreScrollPosition();
            genreFragment.updateEmptyView();
            genreFragment.setListShown(true);
        }
    }
}
