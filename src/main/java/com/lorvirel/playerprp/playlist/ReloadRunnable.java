/*
 * Runnable that, only while the fragment is attached, reattaches its adapter, sets up the list,
 * refreshes views and shows the list.
 */
package com.lorvirel.playerprp.playlist;

final class ReloadRunnable implements Runnable {
    final PlaylistFragment fragment;

    ReloadRunnable(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.setAdapter(fragment.adapter);
            fragment.setupList();
            fragment.updateViews();
            fragment.setListShown(true);
        }
    }
}
