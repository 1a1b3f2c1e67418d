package com.lorvirel.playerprp.artist;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

final class ArtistLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final ArtistListFragment owner;

	ArtistLoaderCallbacks(ArtistListFragment owner) {
        this.owner = owner;
	}

	@Override
	public final Loader onCreateLoader(final int id, final Bundle args) {
		// This is called when the Loader is created.
		return MusicUtils.createArtistLoader(owner.activity,
				owner.prefs, owner.genre,
				owner.filter, owner.extraKey);
	}

	@Override
	public final void onLoadFinished(final Loader loader, final Object data) {
		// This is called when the load is finished.
		final Cursor cursor = (Cursor) data;
		owner.onCursorLoaded(cursor);
	}

	@Override
	public final void onLoaderReset(final Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.
		owner.adapter.swapCursor(null);
	}
}
