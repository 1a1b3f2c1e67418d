/*
 * Supplies the loader for the genre grid: the query comes from the fragment's current folder and
 * filter string. A finished cursor goes to the fragment's onCursorLoaded. On reset the adapter's
 * cursor is swapped to null, so the grid stops reading a cursor the loader is releasing.
 */
package com.lorvirel.playerprp.genre;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.settings.PlayerProSettings;

/*package pkg*/ final class GenreLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
	final GenreGridFragment fragment;

	GenreLoaderCallbacks2(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		PlayerProSettings prefs = fragment.prefs;
		return MusicUtils.buildGenreQuery(fragment.currentFolder,
				fragment.filterString).createLoader(fragment.activity);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		fragment.onCursorLoaded(cursor);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// clear cursor
		fragment.adapter.swapCursor((Cursor)null);
	}
}
