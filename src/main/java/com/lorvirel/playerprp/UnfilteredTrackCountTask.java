/*
 * Counts rows of MusicUtils.queryPlaylists for the settings in the background, with no query
 * string, and reports the Integer to the callback on the main thread.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lorvirel.playerprp.settings.PlayerProSettings;

public final class UnfilteredTrackCountTask extends AsyncTask {
   private final Context context;
   private final PlayerProSettings settings;
   private final ResultCallback callback;

   public UnfilteredTrackCountTask(Context context, PlayerProSettings settings, ResultCallback callback) {
      this.context = context;
      this.settings = settings;
      this.callback = callback;
   }

   private Integer countUnfilteredTracks() {
      int result = 0;
      Cursor cursor = null;

      try {
         // Null and false are fixed arguments here; an exception leaves the cursor null, so 0 is
         // reported.
         cursor = MusicUtils.queryPlaylists(context, settings, null, false);
      } catch (Exception e) {
         // The count stays zero on failure
      }

      // The row count is read before the cursor is closed.
      if (cursor != null) {
         result = cursor.getCount();
         cursor.close();
      }

      return result;
   }

   protected final Object doInBackground(Object[] params) {
      return countUnfilteredTracks();
   }

   protected final void onPostExecute(Object result) {
      Integer r = (Integer) result;
      super.onPostExecute(r);
      callback.onResult(r);
   }
}
