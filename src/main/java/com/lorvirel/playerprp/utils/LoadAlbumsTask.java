/*
 * Loads a MusicProvider's album list once, off the main thread, and reports to an optional
 * callback on the main thread. It claims the load by moving albumsState from NON_INITIALIZED to
 * INITIALIZING, and only that run may reset the state after an exception. The callback gets true
 * only when the state ends as INITIALIZED.
 */
package com.lorvirel.playerprp.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

final class LoadAlbumsTask extends AsyncTask<Void, Void, InitState> {
    final MusicProvider provider;
    final InitCallback callback;
    LoadAlbumsTask(MusicProvider provider, InitCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }
    protected final InitState doInBackground(Void[] args) {
        boolean started = false;
        try {
            if (provider.albumsState == InitState.NON_INITIALIZED) {
                provider.albumsState = InitState.INITIALIZING;
                started = true;
                // Rows are gathered into a local list and published with one locked addAll, so a
                // reader copying albums under the same lock sees no rows or all of them.
                List albums = new ArrayList<>();
                provider.addAlbums(albums);
                synchronized (provider.albums) {
                    provider.albums.addAll(albums);
                }
                provider.albumsState = InitState.INITIALIZED;
            }

        } finally {
            if (started && provider.albumsState != InitState.INITIALIZED) {
                provider.albumsState = InitState.NON_INITIALIZED;
            }
        }
        return provider.albumsState;
    }

    protected final void onPostExecute(InitState initState) {
        if (callback != null) {
            callback.onInitFinished(initState == InitState.INITIALIZED);
        }
    }
}
