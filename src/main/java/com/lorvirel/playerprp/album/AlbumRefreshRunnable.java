/*
 * Attaches the adapter to the grid, restores the scroll position, updates the empty view and
 * reveals the grid. It does nothing if the fragment is no longer added when it runs.
 */
package com.lorvirel.playerprp.album;

final class AlbumRefreshRunnable implements Runnable {

    final AlbumGridFragment activity;
    
    AlbumRefreshRunnable(AlbumGridFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isAdded()) {
            activity.setAdapter(activity.adapter);
            AlbumGridFragment.restoreScrollPosition(activity);
            activity.showEmptyView();
            activity.setGridShown(true);
        }
    }
}
