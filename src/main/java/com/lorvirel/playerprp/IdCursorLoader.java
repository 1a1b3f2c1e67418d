/*
 * Loads a playlist summary for one id via MusicUtils.queryPlaylistSummary in the background and
 * keeps the latest cursor, closing replaced, cancelled and reset cursors so only the held one
 * stays open.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public final class IdCursorLoader extends AsyncTaskLoader {
   private final long id;
   private final String firstName;
   private final String secondName;

   private Cursor cursor;

   /**
    * The constructor takes secondName before firstName; queryPlaylistSummary receives secondName,
    * then id, then firstName.
    */
   public IdCursorLoader(Context context, long id, String secondName, String firstName) {
      super(context);
      this.id = id;
      this.firstName = firstName;
      this.secondName = secondName;
   }

   /**
    * After reset any arriving cursor is closed at once; otherwise it becomes current, is delivered
    * only while started, and the old one is closed unless it is the same object.
    */
   private void swapCursor(Cursor newCursor) {
      if (isReset()) {
         closeCursor(newCursor);
         return;
      }

      Cursor oldCursor = cursor;
      cursor = newCursor;
      if (isStarted()) {
         super.deliverResult(newCursor);
      }

      if (oldCursor != cursor) {
         closeCursor(oldCursor);
      }
   }

   private static void closeCursor(Cursor cursor) {
      if (cursor != null) {
         cursor.close();
      }
   }

   public final void onCanceled(Object data) {
      Cursor result = (Cursor)data;
      super.onCanceled(result);
      closeCursor(result);
   }

   public final void deliverResult(Object data) {
      swapCursor((Cursor)data);
   }

   public final Object loadInBackground() {
      return MusicUtils.queryPlaylistSummary(getContext(), secondName, id, firstName);
   }

   /**
    * A cached cursor is handed back immediately; a new load follows only if content changed or
    * nothing is cached.
    */
   protected final void onStartLoading() {
      if (cursor != null) {
         swapCursor(cursor);
      }

      if (takeContentChanged() || cursor == null) {
         forceLoad();
      }

   }

   protected final void onStopLoading() {
      cancelLoad();
   }

   protected final void onReset() {
      super.onReset();
      cancelLoad();
      closeCursor(cursor);
      cursor = null;
   }
}
