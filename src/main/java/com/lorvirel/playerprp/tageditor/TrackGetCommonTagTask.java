/*
 * Gathers, on a background thread, the tag values that a set of MediaStore audio rows share, plus
 * a write flag. readCommonTags queries the rows by id and compares album, artist, year and
 * composer in every later row with the first row. When no persisted URI permissions exist, it also
 * checks whether the files can be written in place. A second query then collects the genres linked
 * to the same ids. The resulting Bundle, or null on any exception, goes to the callback on the
 * main thread.
 */
package com.lorvirel.playerprp.tageditor;

import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

import java.io.File;
import java.util.List;

public final class TrackGetCommonTagTask extends AsyncTask {
   private Context context;
   /**
    * The ids are joined into a comma-separated IN list. For example, {5, 9} becomes "_id IN
    * (5,9)".
    */
   private long[] mediaIds;
   private ResultCallback callback;

   public TrackGetCommonTagTask(Context context, long[] mediaIds, ResultCallback callback) {
      this.context = context;
      this.mediaIds = mediaIds;
      this.callback = callback;
   }

   private Bundle readCommonTags() {
      try {
         StringBuilder selection = new StringBuilder();
         selection.append("_id IN (");

         boolean album;
         boolean artist;
         boolean year;
         boolean composer;
         boolean write;
         boolean noPersistedPermissions;
         String albumVal;
         String artistVal;
         String yearVal;
         String composerVal;
         for(int i = 0; i < this.mediaIds.length; ++i) {
            selection.append(this.mediaIds[i]);
            if(i < this.mediaIds.length - 1) {
               selection.append(",");
            }
         }

         selection.append(")");
         // The projection fixes the column indexes used below: 0 album, 1 artist, 2 year, 3 _data
         // (the file path), 4 composer.
         Cursor cursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album", "artist", "year", "_data", "composer"}, selection.toString(), (String[])null, (String)null);
         noPersistedPermissions = false;
         // Below API 21, noPersistedPermissions stays false. The file-write checks are then
         // skipped and write stays true.
         if(Build.VERSION.SDK_INT >= 21) {
            List<UriPermission> records = this.context.getContentResolver().getPersistedUriPermissions();
            // Any persisted grant, for any URI, counts as permission and turns off the per-file
            // write checks.
            if(records != null && records.size() > 0) {
               noPersistedPermissions = false;
            } else {
               noPersistedPermissions = true;
            }
         }

         // Every flag starts true. With a null cursor or no rows, album and year are put as null,
         // artist and composer as null, and write as true.
         album = true;
         artist = true;
         year = true;
         composer = true;
         write = true;
         albumVal = null;
         artistVal = null;
         yearVal = null;
         composerVal = null;
         if(cursor != null) {
            // The first row's values become the reference; later rows can only clear the value flags.
            if(cursor.moveToFirst()) {
               albumVal = cursor.getString(0);
               artistVal = cursor.getString(1);
               yearVal = cursor.getString(2);
               composerVal = cursor.getString(4);
               // A row with a null path, or a path whose file does not exist, leaves write
               // unchanged. Only an existing file that cannot be written in place clears it.
               if(noPersistedPermissions && Build.VERSION.SDK_INT >= 21 && cursor.getString(3) != null) {
                  File firstFile = new File(cursor.getString(3));
                  if(firstFile.exists() && !com.lorvirel.playerprp.tageditor.jaudiotagger.c.StorageAccess.canWriteInPlace(firstFile)) {
                     write = false;
                  }
               }

               // The loop stops early once every value flag is cleared and no write check remains.
               // Example: albums "A", "A", "B" clear album on the third row.
               while(cursor.moveToNext() && (album || artist || composer || year || noPersistedPermissions && write)) {
                  if(album) {
                     String value = cursor.getString(0);
                     // A null in a later row clears the flag even when the first row was also
                     // null. A single row with a null album still keeps album true, with a null
                     // value.
                     if(value == null || !value.equals(albumVal)) {
                        album = false;
                     }
                  }

                  if(artist) {
                     String value = cursor.getString(1);
                     if(value == null || !value.equals(artistVal)) {
                        artist = false;
                     }
                  }

                  if(composer) {
                     String value = cursor.getString(4);
                     if(value == null || !value.equals(composerVal)) {
                        composer = false;
                     }
                  }

                  if(year) {
                     String value = cursor.getString(2);
                     if(value == null || !value.equals(yearVal)) {
                        year = false;
                     }
                  }

                  // Without persisted URI permissions, an existing file that cannot be written disables editing
                  if(write && noPersistedPermissions && Build.VERSION.SDK_INT >= 21) {
                     String path = cursor.getString(3);
                     if(path != null) {
                        File file = new File(path);
                        if(file.exists() && !com.lorvirel.playerprp.tageditor.jaudiotagger.c.StorageAccess.canWriteInPlace(file)) {
                           write = false;
                        }
                     }
                  }
               }
            }

            cursor.close();
         }

         Bundle bundle = new Bundle();
         if(album) {
            bundle.putString("album", albumVal);
         }

         if(artist) {
            // The "<unknown>" placeholder value becomes an empty string in the Bundle. For
            // example, a shared artist "<unknown>" yields artist "".
            if(!"<unknown>".equals(artistVal)) {
               bundle.putString("artist", artistVal);
            } else {
               bundle.putString("artist", "");
            }
         }

         if(composer) {
            if(!"<unknown>".equals(composerVal)) {
               bundle.putString("composer", composerVal);
            } else {
               bundle.putString("composer", "");
            }
         }

         if(year) {
            bundle.putString("year", yearVal);
         }

         // Unlike the value keys, which appear only when their value is shared, write is always
         // present in the Bundle.
         bundle.putBoolean("write", write);
         selection.delete(0, selection.length());
         // The genre selection uses a subquery on audio_genres_map, so only genres linked to at
         // least one of the ids are returned, each once.
         selection.append("_id IN (SELECT DISTINCT genre_id FROM audio_genres_map WHERE audio_id IN (");

         for(int i = 0; i < this.mediaIds.length; ++i) {
            selection.append(this.mediaIds[i]);
            if(i < this.mediaIds.length - 1) {
               selection.append(",");
            }
         }

         selection.append("))");
         Cursor genreCursor = MusicUtils.query(this.context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"name"}, selection.toString(), (String[])null, (String)null);
         if(genreCursor != null) {
            // The genre key is set only when exactly one distinct genre covers all the ids. With
            // zero or several genres, the key is left out.
            if(genreCursor.getCount() == 1) {
               genreCursor.moveToFirst();
               bundle.putString("genre", genreCursor.getString(0));
            }

            genreCursor.close();
         }

         return bundle;
      } catch (Exception e) {
         // Any exception, from either query or a file check, discards the partial Bundle, and the
         // callback receives null.
         Log.e("TagEditor", "TrackGetCommonTagTask: failed to read media tags", e);
         return null;
      }
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.readCommonTags();
   }

   @Override
   protected final void onPostExecute(Object result) {
      Bundle resultData = (Bundle) result;
      this.callback.onResult(resultData);
      super.onPostExecute(resultData);
   }
}
