package com.lorvirel.playerprp.artist;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

/**
 * Loader callback class for artist data.
 */
final class ArtistLoaderCallbacks2 implements LoaderCallbacks<Cursor> {
  final ArtistGridFragment owner;

  ArtistLoaderCallbacks2(ArtistGridFragment artistGridFragment) {
    owner = artistGridFragment;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Loader id and args are ignored. The query is built from the fragment's current settings,
    // genre, filter and sort key, so restartLoader picks up changes.
    return MusicUtils.createArtistLoader(owner.activity, owner.settings, owner.genreId,
        owner.filter, owner.sortKey);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Hands the new cursor to the fragment.
    owner.onCursorLoaded((Cursor) data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // The last cursor is about to be closed, so release it from the adapter.
    owner.adapter.swapCursor(null);
  }
}
