/*
 * Loads, in the background, the stored album art for all albums of an artist or, when there is no
 * artist id, for the albums of a composer's tracks. A cursor of album ids goes to
 * ArtistArtworkPager, which reads the art files and closes the cursor. The pager is set to its
 * first page when it has one and is passed to the callback on the main thread. Missing input or
 * any exception gives null.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

public final class ArtistArtworkTask extends AsyncTask {

    private Context context;
    private long artistId;
    private String composer;
    private ResultCallback listener;

    public ArtistArtworkTask(Context context, long artistId, String composer, ResultCallback callback) {
        this.context = context;
        this.artistId = artistId;
        this.composer = composer;
        this.listener = callback;
    }

    private ItemSource fetchArtistArtwork() {
        try { 
            // -1 means no artist; with no composer either, there is nothing to query.
            if (artistId == -1 && composer == null)
                return null;
            Cursor cursor = null;
            // When both are given, the artist id is used and the composer is ignored.
            if (artistId != -1) {
                cursor = MusicUtils.query(context, MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                        new String[] { MediaStore.Audio.Albums._ID }, null, null,
                        MediaStore.Audio.Artists.Albums.ALBUM_KEY);
            } else if (composer != null) {
                cursor = MusicUtils.query(context,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] { "distinct " + AudioColumns.ALBUM_ID },
                        AudioColumns.COMPOSER + "=?", new String[] { composer },
                        MediaStore.Audio.Media.ALBUM_KEY);
            }

            if (cursor != null) {
                ItemSource result = new ArtistArtworkPager(this, cursor, context);
                // An empty pager is still returned but stays unselected, so calling getItems on it
                // throws.
                if (result.getPageCount() > 0) {
                    result.selectFirstPage();
                }
                return result;
            }
        } catch (Exception e) {
            Log.e("ArtGetAllFromCacheTask", "Error while fetching album artwork for artist: ", e);
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchArtistArtwork();
    }

    @Override
    public final void onPostExecute(Object result) {
        ItemSource items = (ItemSource) result;

        listener.onResult(items);	    

        super.onPostExecute(items);
    }

}
