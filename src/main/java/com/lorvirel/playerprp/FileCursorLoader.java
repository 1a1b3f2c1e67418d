/*
 * Loads folder contents from MusicUtils.queryFolderContents into a cursor on a background thread
 * and owns that cursor: each newer cursor replaces and closes the previous one, and reset or
 * cancellation closes whatever would otherwise stay open.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;

public final class FileCursorLoader extends AsyncTaskLoader {
   private final File primaryFile;
   private final File secondaryFile;

   private final String firstName;
   private final String secondName;

   private Cursor cursor;

   private final boolean flag;

   /**
    * Note the argument order: secondName comes before firstName here, and both are passed in that
    * same order to queryFolderContents.
    */
   public FileCursorLoader(Context context, File file, File secondaryFile, String secondName, String firstName, boolean flag) {
      super(context);
      this.primaryFile = file;
      this.secondaryFile = secondaryFile;
      this.firstName = firstName;
      this.secondName = secondName;
      this.flag = flag;
   }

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

      // Redelivering the cached cursor passes the same object, so it must not be closed in that
      // case.
      if (oldCursor != cursor) {
         closeCursor(oldCursor);
      }
   }

   private static void closeCursor(Cursor cursor) {
      if (cursor != null) {
         cursor.close();
      }
   }

   /**
    * A load finished after cancellation is closed here since it will not be delivered.
    */
   public final void onCanceled(Object data) {
      Cursor cursor = (Cursor)data;
      super.onCanceled(cursor);
      closeCursor(cursor);
   }

   public final void deliverResult(Object data) {
      swapCursor((Cursor)data);
   }

   public final Object loadInBackground() {
      return MusicUtils.queryFolderContents(getContext(), primaryFile, secondaryFile, secondName, firstName, flag);
   }

   protected final void onStartLoading() {
      if (cursor != null) {
         swapCursor(cursor);
      }

      // Reloads when content changed while stopped or when nothing is cached yet.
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
