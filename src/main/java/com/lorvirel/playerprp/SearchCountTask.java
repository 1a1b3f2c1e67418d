/*
 * Counts the rows of MediaStore's fancy audio search URI, with no selection, in the background and
 * reports the total to the callback on the main thread.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

public final class SearchCountTask extends AsyncTask {
   private final Context context;
   private final ResultCallback callback;

   public SearchCountTask(Context context, ResultCallback callback) {
      this.context = context;
      this.callback = callback;
   }

   private Integer countSearchResults() {
      Uri uri = Uri.parse("content://media/external/audio/search/fancy/");
      // Only the _id column is fetched, since only the row count is used.
      String[] projection = { "_id" };
      Cursor cursor = null;

      try {
         cursor = MusicUtils.query(context, uri, projection, null, null, null);
      } catch (Exception e) {
         // The count stays zero on failure
      }

      // A failed or null query reports 0.
      int result = 0;
      if (cursor != null) {
         result = cursor.getCount();
         cursor.close();
      }

      return result;
   }

   protected final Object doInBackground(Object[] params) {
      return countSearchResults();
   }

   /**
    * The callback gets the Integer on the main thread.
    */
   protected final void onPostExecute(Object result) {
      Integer r = (Integer) result;
      super.onPostExecute(r);
      callback.onResult(r);
   }
}
