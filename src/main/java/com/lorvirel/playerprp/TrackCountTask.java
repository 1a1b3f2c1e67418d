/*
 * Counts rows of the album query from MusicUtils.buildAlbumQuery with the settings and query
 * string, runs it off the main thread and reports the Integer to the callback on the main thread.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class TrackCountTask extends AsyncTask {
   private final Context context;
   private final PlayerProSettings settings;
   private final String query;
   private final ResultCallback callback;

   public TrackCountTask(Context context, PlayerProSettings settings, String query, ResultCallback callback) {
      this.context = context;
      this.settings = settings;
      this.query = query;
      this.callback = callback;
   }

   private Integer countTracks() {
      int result = 0;
      Cursor cursor = null;

      try {
         // Only the fourth argument carries the query; the built query runs against the context,
         // and any exception keeps the count at 0.
         cursor = MusicUtils.buildAlbumQuery(settings, null, null, query, null).query(context);
      } catch (Exception e) {
         // The count stays zero on failure
      }

      if (cursor != null) {
         result = cursor.getCount();
         cursor.close();
      }

      return result;
   }

   protected final Object doInBackground(Object[] params) {
      return countTracks();
   }

   protected final void onPostExecute(Object result) {
      Integer r = (Integer) result;
      super.onPostExecute(r);
      callback.onResult(r);
   }
}
