/*
 * Loads a MusicProvider's artist list once, off the main thread, and reports to an optional
 * callback on the main thread. It claims the load by moving artistsState from NON_INITIALIZED to
 * INITIALIZING, and only that run may reset the state after an exception. The callback gets true
 * only when the state ends as INITIALIZED.
 */
package com.lorvirel.playerprp.utils;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

final class LoadArtistsTask extends AsyncTask<Void, Void, InitState> {
    final MusicProvider provider;
    final InitCallback callback;
    LoadArtistsTask(MusicProvider provider, InitCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }
    protected final InitState doInBackground(Void[] args) {
        boolean started = false;
        try {
            if (provider.artistsState == InitState.NON_INITIALIZED) {
                provider.artistsState = InitState.INITIALIZING;
                started = true;
                // Rows are gathered into a local list and published with one locked addAll, so a
                // reader copying artists under the same lock sees no rows or all of them.
                List artists = new ArrayList<>();
                provider.addArtists(artists);
                synchronized (provider.artists) {
                    provider.artists.addAll(artists);
                }
                provider.artistsState = InitState.INITIALIZED;
            }
        } finally {
            if (started && provider.artistsState != InitState.INITIALIZED) {
                provider.artistsState = InitState.NON_INITIALIZED;
            }
        }
        return provider.artistsState;
    }
    protected final void onPostExecute(InitState initState) {
        if (callback != null) {
            callback.onInitFinished(initState == InitState.INITIALIZED);
        }
    }
}
