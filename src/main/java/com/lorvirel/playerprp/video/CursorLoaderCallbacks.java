/*
 * Connects the fragment's loader to its list. Each loader is a new VideoListLoader built from the
 * fragment's activity, current folder, filter and art flag, read when the loader is created. A
 * finished result is cast to a Cursor and passed to onCursorLoaded, and a reset detaches the
 * cursor from the adapter.
 */
package com.lorvirel.playerprp.video;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

final class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {

  final VideoListFragment fragment;

  CursorLoaderCallbacks(VideoListFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final Loader onCreateLoader(int id, Bundle args) {
    VideoListLoader loader = new VideoListLoader(fragment.activity,
            fragment.currentFolder, fragment.filter, fragment.artEnabled);
    return loader;
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data) {
    Cursor cursor = (Cursor) data;
    fragment.onCursorLoaded(cursor);
  }

  @Override
  public final void onLoaderReset(Loader loader) {
    fragment.adapter.swapCursor(null);
  }
}
