/*
 * Counts music rows in MediaStore's external audio table, optionally limited to one folder tree,
 * with a count(*) query in the background and reports it to the callback on the main thread.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

public final class MusicInFolderCountTask extends AsyncTask {
   private final Context context;
   private final String folderPath;
   private final ResultCallback callback;

   public MusicInFolderCountTask(Context context, String folderPath, ResultCallback callback) {
      this.context = context;
      this.folderPath = folderPath;
      this.callback = callback;
   }

   private Integer countMusicInFolder() {
      final String where;
      final String[] selectionArgs;
      // Null means no folder limit, so every is_music row counts; otherwise the escaped path plus
      // /% matches files in that folder and all its subfolders, e.g. /sdcard/Music/x.mp3 and
      // /sdcard/Music/a/y.mp3.
      if (folderPath == null) {
         where = "is_music=1";
         selectionArgs = null;
      } else {
         selectionArgs = new String[] { MusicUtils.escapeLike(folderPath) + "/%" };
         where = "_data LIKE ? ESCAPE '\\' AND is_music=1";
      }

      Cursor music = null;
      try {
         final String[] ccols = new String[] { "count(*)" };
         music = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
               ccols, where, selectionArgs, null);
      } catch (Exception e) {
         // The count stays zero on failure
      }

      int result = 0;
      if (music != null) {
         // count(*) yields one row whose first column is the total; an empty cursor keeps 0.
         if (music.moveToFirst()) {
            result = music.getInt(0);
         }
         music.close();
      }

      return result;
   }

   protected final Object doInBackground(Object[] params) {
      return countMusicInFolder();
   }

   protected final void onPostExecute(Object result) {
      Integer r = (Integer) result;
      super.onPostExecute(r);
      callback.onResult(r);
   }
}
