/*
 * Counts MediaStore external video rows whose path lies at or below a folder with a count(*) query
 * in the background, and reports it to the callback on the main thread.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;

public final class VideoInFolderCountTask extends AsyncTask {
   private final Context context;
   private final String folderPath;
   private final ResultCallback callback;

   public VideoInFolderCountTask(Context context, String folderPath, ResultCallback callback) {
      this.context = context;
      this.folderPath = folderPath;
      this.callback = callback;
   }

   private Integer countVideosInFolder() {
      final String where;
      final String[] selectionArgs;

      // A trailing separator keeps /a/b from matching /a/bc, and a null folder leaves just the
      // separator as prefix. Example: /sdcard/Movies becomes the escaped /sdcard/Movies/ plus %.
      String path = folderPath != null ? folderPath : "";
      if (!path.endsWith(File.separator)) {
         path = path + File.separator;
      }
      selectionArgs = new String[] { MusicUtils.escapeLike(path) + "%" };
      where = "_data LIKE ? ESCAPE '\\'";

      Cursor video = null;
      try {
         final String[] ccols = new String[]{"count(*)"};
         video = MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
               ccols, where, selectionArgs, null);
      } catch (Exception e) {
         // The count stays zero on failure
      }

      int result = 0;
      if (video != null) {
         // count(*) gives one row holding the total; an empty cursor keeps 0.
         if (video.moveToFirst()) {
            result = video.getInt(0);
         }
         video.close();
      }

      return result;
   }

   protected final Object doInBackground(Object[] params) {
      return countVideosInFolder();
   }

   protected final void onPostExecute(Object result) {
      Integer r = (Integer) result;
      super.onPostExecute(r);
      callback.onResult(r);
   }
}
