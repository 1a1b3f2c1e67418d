/*
 * Supplies the genre list's loader. The query is built from the fragment's trackFilter and filter,
 * the resulting cursor goes to applyCursor, and on reset the adapter drops its cursor so it no
 * longer reads a cursor the loader has released.
 */
package com.lorvirel.playerprp.genre;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.settings.PlayerProSettings;

final class GenreLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final GenreListFragment genreFragment;

    GenreLoaderCallbacks(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        PlayerProSettings settings = genreFragment.settings;
        // The id and args are not used, so every loader id gets the same genre query.
        // MediaStateReceiver restarts id 0.
        return MusicUtils.buildGenreQuery(genreFragment.trackFilter, genreFragment.filter)
                .createLoader(genreFragment.activity);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        Cursor cursor = (Cursor) result;
        genreFragment.applyCursor(cursor);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        genreFragment.adapter.swapCursor(null);
    }
}
