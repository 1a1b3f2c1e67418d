package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;

import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Cursor loader that queries through MusicUtils and keeps the last cursor until it is
 * replaced or the loader is reset.
 */
public final class MusicCursorLoader extends android.support.v4.content.AsyncTaskLoader {

  /**
   * Queries use the filter and order fixed at construction.
   */
  private final boolean reversed;
  private Cursor cursor;
  private final String filter;

  public MusicCursorLoader(Context context, String filter, boolean reversed) {
    super(context);
    this.filter = filter;
    this.reversed = reversed;
  }

  /**
   * Passes the cursor to the superclass, then closes it, so callers must not use it after this
   * returns.
   */
  @Override
  public final void onCanceled(Object data) {
    Cursor cursor = (Cursor)data;
    super.onCanceled(cursor);
    closeCursor(cursor);
  }

  @Override
  public final void deliverResult(Object cursor) {
    swapCursor((Cursor)cursor);
  }

  @Override
  public final Object loadInBackground() {
    Context context = getContext();
    return MusicUtils.queryPlaylists(context, PlayerProSettings.forContext(context), filter, reversed);
  }

  /**
   * Hands any cached cursor to swapCursor first, then loads when the content changed or nothing
   * is cached.
   */
  @Override
  protected final void onStartLoading() {
    if (cursor != null) {
      swapCursor(cursor);
    }
    if (takeContentChanged() || cursor == null) {
      forceLoad();
    }
  }

  @Override
  protected final void onStopLoading() {
    cancelLoad();
  }

  /**
   * Closes and drops the cached cursor after the superclass handling, so a later start finds none
   * and loads.
   */
  @Override
  protected final void onReset() {
    super.onReset();
    cancelLoad();
    closeCursor(cursor);
    cursor = null;
  }

  private void swapCursor(Cursor newCursor) {
    if (isReset()) {
      closeCursor(newCursor);
      return;
    }
    // The previous cursor is closed only after the new one is stored and passed on.
    Cursor oldCursor = cursor;
    this.cursor = newCursor;
    if (isStarted()) {
      super.deliverResult(newCursor);
    }
    if (oldCursor != cursor) {
      // Only close the old cursor if it was replaced.
      closeCursor(oldCursor);
    }
  }

  private static void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }
}
