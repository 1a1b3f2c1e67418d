/*
 * Reinstalls the fragment's adapter, restores its scroll position, updates the empty view and
 * shows the grid, but only while the fragment is still added to its activity.
 */
package com.lorvirel.playerprp.artist;

final class FragmentRefreshTask implements Runnable {
    final ArtistGridFragment fragment;

    FragmentRefreshTask(ArtistGridFragment a) {
        fragment = a;
    }

    @Override
    public final void run() {
        if(fragment.isAdded()) {
            fragment.setAdapter(fragment.adapter);
            fragment.restoreScrollPosition();
            fragment.showEmptyView();
            fragment.setGridShown(true);
        }
    }
}
