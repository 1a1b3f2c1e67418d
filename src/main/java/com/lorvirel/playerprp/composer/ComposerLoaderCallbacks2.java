/*
 * Connects the composer grid to a loader. The query is built from the fragment's settings, filter
 * text and composer filter. Finished cursors go to the fragment's onCursorLoaded, and a reset
 * detaches the cursor from the adapter.
 */
package com.lorvirel.playerprp.composer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

final class ComposerLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
    final ComposerGridFragment fragment;

    ComposerLoaderCallbacks2(ComposerGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The filter fields are read only when the loader is created, so a change to them needs a
        // loader restart to take effect.
        return MusicUtils.createComposerLoader(
                fragment.activity, fragment.settings, fragment.filterText, fragment.composerFilter);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor composers = (Cursor) data;
        fragment.onCursorLoaded(composers);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Swapping in null releases the adapter's hold on the cursor the loader is resetting.
        fragment.adapter.swapCursor(null);
    }
}
