/*
 * Reattaches the adapter and shows the album list, but only while the fragment is still added.
 */
package com.lorvirel.playerprp.album;

final class AlbumRefresher implements Runnable {
    final AlbumFragment album;

    AlbumRefresher(AlbumFragment album) {
        this.album = album;
    }

    @Override
    public final void run() {
        // Check if the fragment is still available
        if (album.isAdded()) {
            // The adapter is set before the scroll position is restored, and the list is shown
            // last.
            album.setAdapter(album.adapter);
            album.restoreScrollPosition();
            album.updateEmptyView();
            album.setListShown(true);
        }
    }
}
