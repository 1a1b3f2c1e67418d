/*
 * Connects the fragment's album cursor loader to the adapter. Each new loader is built from the
 * current settings, artist and genre filters, sort order and filter text, so those values are read
 * only when a loader is created. Finished cursors go through setCursor, and a reset detaches the
 * adapter's cursor by swapping in null.
 */
package com.lorvirel.playerprp.album;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

final class AlbumGridLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    
    final AlbumGridFragment activity;
    
    AlbumGridLoaderCallbacks(AlbumGridFragment activity) {
        this.activity = activity;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return MusicUtils.buildAlbumQuery(activity.settings,
                activity.artistFilter, activity.genreFilter,
                activity.sortOrder, activity.filterText)
                .createLoader(activity.activity);
    }

    @Override
    public final void onLoadFinished(Loader loader,
            Object data) {
        Cursor newCursor = (Cursor) data;
        activity.setCursor(newCursor);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        activity.adapter.swapCursor(null);
    }

}
