/*
 * Loader callbacks for the playlist list: the loader is built from the fragment's sortOrder and
 * filter, results go through the fragment's swapCursor, and a reset empties the adapter.
 */
package com.lorvirel.playerprp.playlist;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

final class PlaylistLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final PlaylistFragment fragment;

    PlaylistLoaderCallbacks(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Sort order and filter are read only here, so a change takes effect once the loader is
        // restarted, as MediaStateReceiver does.
        return MusicUtils.createPlaylistLoader(fragment.activity, fragment.sortOrder, fragment.filter);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        fragment.swapCursor(cursor);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Empties the adapter directly, not through the fragment's swapCursor used in
        // onLoadFinished.
        fragment.adapter.swapCursor(null);
    }
}
