/*
 * Connects the fragment's album loader to its adapter. The query is built from the fragment's
 * sort, filter and folder fields only when the loader is created, so changes to those need
 * restartLoader. Finished cursors go through the fragment, and a reset detaches the adapter.
 */
package com.lorvirel.playerprp.album;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

final class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final AlbumFragment owner;
	AlbumLoaderCallbacks(AlbumFragment owner) {
	    this.owner = owner;
	}
    @Override
	public final Loader onCreateLoader(int id, Bundle args) {
        return MusicUtils.buildAlbumQuery(owner.sortSettings, owner.filterArtistId,
        		owner.filterGenreId, owner.musicFolder, owner.filterText).createLoader(owner.activity);
	}
	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		owner.swapCursor(cursor);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Passing null leaves the adapter's cached column indexes untouched.
		owner.adapter.swapCursor(null);
	}
}
