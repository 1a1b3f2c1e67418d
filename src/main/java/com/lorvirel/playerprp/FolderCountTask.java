/*
 * Counts the distinct directories that contain music or podcast files at or below a folder,
 * querying MediaStore file paths in the background and reporting the count to the callback on the
 * main thread.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashSet;

public final class FolderCountTask extends AsyncTask {
   private final Context context;
   private final String folderPath;
   private final ResultCallback callback;

   public FolderCountTask(Context context, String folderPath, ResultCallback callback) {
      this.context = context;
      this.folderPath = folderPath;
      this.callback = callback;
   }

   private Integer countFolders() {
      String whereCause = "_data LIKE ? ESCAPE '\\' AND (is_music=1 OR is_podcast=1)";
      // A null path leaves just the separator as prefix. Example: /sdcard/Music becomes
      // /sdcard/Music/, then its escaped form plus % for LIKE.
      String folder = folderPath != null ? folderPath : "";
      if (!folder.endsWith(File.separator)) {
         folder = folder + File.separator;
      }

      folder = MusicUtils.escapeLike(folder) + "%";

      String[] whereVal = { folder };
      String where = whereCause.toString();
      Cursor cursor = null;

      try {
         cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, where, whereVal, null);
      } catch (Exception e) {
         // The count stays zero on failure
      }

      // A failed or null query reports 0 rather than an error.
      if (cursor == null) {
         return 0;
      }

      // Count the distinct parent directories of the matching files
      HashSet folders = new HashSet();

      // Example: /sdcard/Music/a/x.mp3 and /sdcard/Music/a/y.mp3 both add /sdcard/Music/a, which
      // the set counts once; a path with no separator is skipped.
      while (cursor.moveToNext()) {
         String path = cursor.getString(0);
         int dividerAt = path.lastIndexOf(File.separatorChar);
         if (dividerAt != -1) {
            path = path.substring(0, dividerAt);
            folders.add(path);
         }
      }

      cursor.close();
      return folders.size();
   }

   protected final Object doInBackground(Object[] params) {
      return countFolders();
   }

   protected final void onPostExecute(Object result) {
      Integer r = (Integer) result;
      super.onPostExecute(r);
      callback.onResult(r);
   }
}
