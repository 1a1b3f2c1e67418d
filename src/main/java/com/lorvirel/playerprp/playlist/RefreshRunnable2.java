/*
 * Runnable that calls expandSearch on the playlist browser activity when run.
 */
package com.lorvirel.playerprp.playlist;

final class RefreshRunnable2 implements Runnable {
    final PlaylistBrowserActivity activity;

    RefreshRunnable2(PlaylistBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void run() {
        activity.expandSearch();
    }
}
