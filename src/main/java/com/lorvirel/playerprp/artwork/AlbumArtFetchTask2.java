/*
 * Looks up album art off the main thread and reports whether it succeeded. When any of song count,
 * first year or last year is null (the first constructor leaves all three null), doInBackground
 * first reads them from the MediaStore albums row for albumId. It then passes everything to
 * AlbumArtHelper.fetchAlbumArtWithFallbacks. On success it removes the album's entry from
 * ArtworkCache, and onPostExecute hands the Boolean to the callback on the main thread.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

public final class AlbumArtFetchTask2 extends AsyncTask {

    private Context context;
    private String title;
    private String artist;
    private String albumKey;
    private String folder;
    private String songCount;
    private String minYear;
    private String maxYear;
    private long albumId;

    private ResultCallback listener;
    
    /**
     * For callers that know the album key and folder; song count and years start null and are read
     * in doInBackground.
     */
    public AlbumArtFetchTask2(
            Context context, String albumKey, String folder, String artist, String title,
            long albumId, ResultCallback callback) {
        this.context = context;
        this.title = title;
        this.artist = artist;
        this.albumKey = albumKey;
        this.folder = folder;
        this.songCount = null;
        this.minYear = null;
        this.maxYear = null;
        this.albumId = albumId;
        this.listener = callback;
    }

    /**
     * For callers that already have song count and years; album key and folder stay null and reach
     * the fetch helper as null.
     */
    public AlbumArtFetchTask2(
            Context context, String artist, String title, 
            String songCount, String minYear, String maxYear,
            long albumId, ResultCallback callback) {
        this.context = context;
        this.title = title;
        this.artist = artist;
        this.albumKey = null;
        this.folder = null;
        this.songCount = songCount;
        this.minYear = minYear;
        this.maxYear = maxYear;
        this.albumId = albumId;
        this.listener = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // If we don't have enough to search for, try getting the info from the media database                
        if (songCount == null || minYear == null || maxYear == null) {
            String[] projection = new String[] {
                BaseColumns._ID,
                MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
                MediaStore.Audio.AlbumColumns.FIRST_YEAR,
                MediaStore.Audio.AlbumColumns.LAST_YEAR
            };
            // albumId is a long, so concatenation gives a plain selection such as "_id=42" with
            // nothing to quote.
            String whereclause = BaseColumns._ID + "=" + String.valueOf(albumId);
            
            Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                whereclause,
                null,
                MediaStore.Audio.Albums.ALBUM_KEY);

            // A null cursor or no matching row leaves the missing values as they were, possibly
            // null, and the fetch still runs with them.
            if (cursor != null) { 
                if (cursor.moveToFirst()) {
                    // get the info we need for the search
                    int idx_numsongs = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS);

                    int idx_minyear = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.FIRST_YEAR);
                    int idx_maxyear = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.LAST_YEAR);

                    // All three fields are overwritten from the row, even if only one of them was
                    // missing.
                    songCount = cursor.getString(idx_numsongs);
                    minYear = cursor.getString(idx_minyear);
                    maxYear = cursor.getString(idx_maxyear);
                }

                // Closed whether or not a row was found.
                cursor.close();
            }
        }

        if (AlbumArtHelper.fetchAlbumArtWithFallbacks(
                context, albumKey, folder, null, artist, albumId, title,
                songCount,
                minYear,
                true)) {
            // The cache entry is removed only when the fetch reports success.
            ArtworkCache.removeAlbumArtwork(Long.valueOf(albumId));
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean success = (Boolean) result;
        
        listener.onResult(success);
        
        super.onPostExecute(success);
    }
    
}
