/*
 * The cursor from queryGenreSummary moves through swapCursor, which delivers it while started and
 * closes the one it replaces; cancelled results and the held cursor on reset are closed as well.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads the genre summary for a genre name and music folder into a cursor off the main thread;
 * the loader owns that cursor.
 */
public final class StringCursorLoader extends AsyncTaskLoader {
   private final String genreName;
   private final String musicFolder;

   private Cursor cursor;

   public StringCursorLoader(Context context, String genreName, String musicFolder) {
      super(context);
      this.genreName = genreName;
      this.musicFolder = musicFolder;
   }

   /**
    * Once reset, a late result has no owner, so it is closed rather than stored.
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

      // onStartLoading passes the held cursor back in, making old and new the same object, which
      // must stay open.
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
      Cursor cursor = (Cursor) data;
      super.onCanceled(cursor);
      closeCursor(cursor);
   }

   public final void deliverResult(Object data) {
      swapCursor((Cursor)data);
   }

   public final Object loadInBackground() {
      return MusicUtils.queryGenreSummary(getContext(), genreName, musicFolder);
   }

   protected final void onStartLoading() {
      if (cursor != null) {
         swapCursor(cursor);
      }

      // takeContentChanged also clears the change flag, so one change triggers one reload.
      if (takeContentChanged() || cursor == null) {
         forceLoad();
      }

   }

   /**
    * Stopping cancels an in-flight load but keeps the held cursor for the next start.
    */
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
