package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;

import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Cursor loader that queries through MusicUtils and keeps the last cursor until it is
 * replaced or the loader is reset.
 */
public final class MusicCursorLoader extends android.support.v4.content.a_2 {

  /**
   * Queries use the selection and sort direction fixed at construction.
   */
  private final boolean ascending;
  private Cursor cursor;
  private final String selection;

  public MusicCursorLoader(Context context, String selection, boolean ascending) {
    super(context);
    this.selection = selection;
    this.ascending = ascending;
  }

  /**
   * Passes the cursor to the superclass, then closes it, so callers must not use it after this
   * returns.
   */
  @Override
  public final void a(Object data) {
    Cursor cursor = (Cursor)data;
    super.a(cursor);
    closeCursor(cursor);
  }

  @Override
  public final void b(Object cursor) {
    swapCursor((Cursor)cursor);
  }

  @Override
  public final Object d() {
    Context context = j();
    return MusicUtils.queryPlaylists(context, PlayerProSettings.forContext(context), selection, ascending);
  }

  /**
   * Hands any cached cursor to swapCursor first, then calls p() when t() is true or nothing is
   * cached.
   */
  @Override
  protected final void g() {
    if (cursor != null) {
      swapCursor(cursor);
    }
    if (t() || cursor == null) {
      p();
    }
  }

  @Override
  protected final void h() {
    o();
  }

  /**
   * Closes and drops the cached cursor after the superclass handling, so a later g() finds none
   * and calls p().
   */
  @Override
  protected final void i() {
    super.i();
    o();
    closeCursor(cursor);
    cursor = null;
  }

  private void swapCursor(Cursor newCursor) {
    if (m()) {
      closeCursor(newCursor);
    }
    // The previous cursor is closed only after the new one is stored and passed on.
    Cursor oldCursor = cursor;
    this.cursor = newCursor;
    if (l()) {
      super.b(newCursor);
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
