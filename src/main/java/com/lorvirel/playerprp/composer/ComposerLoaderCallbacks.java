/*
 * Connects the fragment to its composer cursor loader: the loader is built from the fragment's
 * settings, filter text and source tag, finished cursors go to the fragment's swapCursor, and a
 * reset detaches the cursor from the adapter.
 */
package com.lorvirel.playerprp.composer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

final class ComposerLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    final ComposerFragment owner;
    ComposerLoaderCallbacks(ComposerFragment fragment) {
        owner = fragment;
    }

    @Override
    public final Loader<Cursor> onCreateLoader(
            final int id, final Bundle args) {
        Loader<Cursor> curLoader = MusicUtils.createComposerLoader(owner.host,
                owner.settings, owner.filterText, owner.sourceTag);
        return curLoader;
    }

    @Override
    public final void onLoadFinished(
            final Loader<Cursor> loader, final Cursor data) {
        owner.swapCursor(data);
    }

    @Override
    public final void onLoaderReset(final Loader<Cursor> loader) {
        // Swapping in null only drops the adapter's cursor; its column indices and section indexer
        // stay.
        owner.listAdapter.swapCursor(null);
    }
}
