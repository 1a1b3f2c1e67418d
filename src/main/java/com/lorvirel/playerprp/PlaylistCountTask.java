/*
 * Counts the rows returned by MusicUtils.buildGenreQuery for the query string in the background
 * and passes the Integer to the callback on the main thread.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class PlaylistCountTask extends AsyncTask {
   private final Context context;
   private final PlayerProSettings settings;
   private final String query;
   private final ResultCallback callback;

   public PlaylistCountTask(Context context, PlayerProSettings settings, String query, ResultCallback callback) {
      this.context = context;
      this.settings = settings;
      this.query = query;
      this.callback = callback;
   }

   private Integer countPlaylistTracks() {
      Cursor cursor = null;

      try {
         // The built query runs against the context; any exception leaves the cursor null and the
         // count at 0.
         cursor = MusicUtils.buildGenreQuery(query, null).query(context);
      } catch (Exception e) {
         // The count stays zero on failure
      }

      int trackCount = 0;
      if (cursor != null) {
         trackCount = cursor.getCount();
         cursor.close();
      }

      return trackCount;
   }

   protected final Object doInBackground(Object[] params) {
      return countPlaylistTracks();
   }

   /**
    * onPostExecute runs on the main thread, so the callback may update views directly.
    */
   protected final void onPostExecute(Object result) {
      Integer r = (Integer) result;
      super.onPostExecute(r);
      callback.onResult(r);
   }
}
