/*
 * Counts the albums that have no stored art file yet and queues each one for an artwork lookup,
 * off the main thread. It needs mounted external storage and an existing PlayerPro/Albums folder;
 * without them the result is null. Albums come from MediaStore, optionally limited to those with
 * music under folderPath. For each album, the resolved key names the expected file
 * "playerpro.album.<key>.ppo", and a missing or empty file sends the album's details to
 * ArtworkService.queueAlbumDetails. The number queued goes to the callback.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

import java.io.File;

public final class AlbumsArtworkExportTask extends AsyncTask {

    private final String folderPath;
    private final Context context;
    private final ResultCallback listener;

    public AlbumsArtworkExportTask(Context context, String folderPath, ResultCallback callback) {
        this.listener = callback;
        this.context = context;
        this.folderPath = folderPath;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        int counter = 0;

        // Returns null rather than 0, so the callback receives null when storage is unavailable.
        if (!Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()))
            return null;

        File albumsFolder = new File(
                Environment.getExternalStorageDirectory(),
                "/PlayerPro/Albums");
        if (!albumsFolder.exists())
            return null;

        Context context = this.context;
        String filter;
        String[] whereArgs;
        if (this.folderPath == null) {
            // Without a folder, every album whose name is not empty is read.
            filter = MediaStore.Audio.Media.ALBUM + " != ''";
            whereArgs = null;
        } else {
            // The subquery keeps albums that own at least one music file whose path starts with
            // folderPath followed by "/".
            filter = MediaStore.Audio.Media._ID
                + " IN (SELECT DISTINCT album_id"
                + " FROM audio_meta WHERE "
                + AudioColumns.DATA + " LIKE ? ESCAPE '\\' AND " + "is_music" + "=1)"
                + " AND "
                + MediaStore.Audio.Media.ALBUM + " != ''";

            // The path is bound as an argument after MusicUtils.escapeLike, which is paired with
            // the ESCAPE clause; "/%" then matches every path below the folder, e.g. /sdcard/Music
            // gives /sdcard/Music/%.
            whereArgs = new String[] { MusicUtils.escapeLike(this.folderPath) + "/%" };
        }
        Cursor cursor = MusicUtils.query(
                context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.AlbumColumns.ARTIST,
                        MediaStore.Audio.AlbumColumns.ALBUM,
                        MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
                        MediaStore.Audio.AlbumColumns.FIRST_YEAR,
                        MediaStore.Audio.AlbumColumns.LAST_YEAR
                }, filter, whereArgs, null);
        // A null cursor yields 0, unlike the storage checks above, which yield null.
        if (cursor == null)
            return counter;

        // One builder is reused for every row and cleared before each file name is built.
        StringBuilder strFileName = new StringBuilder();
        while(cursor.moveToNext()) {
            // First, check if there is already an art stored for this album
            long albumId = cursor.getLong(0);
            // Albums whose key cannot be resolved are skipped and not counted.
            String albumKey = AlbumArtHelper.resolveAlbumKey(context, null, null, albumId);
            if (albumKey != null) {
                strFileName.delete(0, strFileName.length());
                strFileName.append("playerpro.album.");
                strFileName.append(albumKey);
                strFileName.append(".ppo");
                
                // See if album art file exists
                File file = new File(albumsFolder, strFileName.toString());

                // Queue the album when the file is missing or empty
                if (!file.exists() || (file.exists() && file.length() == 0)) {
                    // Column positions follow the projection: 2 is the album name, 1 the artist, 3
                    // the song count, and 4 and 5 the first and last year.
                    ArtworkService.queueAlbumDetails(
                        albumId,
                        cursor.getString(2), cursor.getString(1),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5));
                    counter++;
                }
            }
        }
        cursor.close();
        
        return counter;
    }

    @Override
    public final void onPostExecute(Object result) {
        Integer integer = (Integer) result;
        
        listener.onResult(integer);
        
        super.onPostExecute(integer);
    }

}
