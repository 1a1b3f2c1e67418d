/*
 * Collects, in the background, the tracks of an album, an artist or a composer that have an
 * embedded picture. The album id is tried first, then the artist id; the composer is used only
 * when neither id is positive. Rows are sorted by track number and then by title. The path cursor
 * goes to EmbeddedArtworkPager, which is set to its first page when it has items and is handed to
 * the callback on the main thread. Missing input or any exception gives null.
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

public final class EmbeddedArtworkTask extends AsyncTask {

    private final long albumId;
    private final long artistId;
    private final String composer;
    private final Context context;
    private final ResultCallback listener;

    public EmbeddedArtworkTask(Context context, long albumId, long artistId, String composer,
            ResultCallback callback) {
        this.context = context;
        this.albumId = albumId;
        this.artistId = artistId;
        this.composer = composer;
        this.listener = callback;
    }

    private ItemSource fetchEmbeddedArtwork() {
        try { 
            // Returns early only when both ids are negative and there is no composer.
            if (albumId < 0 && artistId < 0 && composer == null)
                return null;

            Cursor cursor = null;
            if (albumId > 0) {
                cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { AudioColumns.DATA },
                    AudioColumns.ALBUM_ID + "=" + albumId, null,
                    MediaStore.Audio.Media.TRACK + "," + MediaStore.Audio.Media.TITLE_KEY);
            } else if (artistId > 0) {
                cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { AudioColumns.DATA },
                    AudioColumns.ARTIST_ID + "=" + artistId, null,
                    MediaStore.Audio.Media.TRACK + "," + MediaStore.Audio.Media.TITLE_KEY);
            } else if (composer != null) {
                cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] { AudioColumns.DATA },
                        AudioColumns.COMPOSER + "=?",
                        new String[] { composer },
                        MediaStore.Audio.Media.TRACK + "," + MediaStore.Audio.Media.TITLE_KEY);
            }

            // When no branch ran, the cursor is null: e.g. albumId 0, artistId 0 and no composer
            // pass the early check, since 0 is not below 0, but match no branch, so null is
            // returned.
            if (cursor != null) {
                ItemSource result = new EmbeddedArtworkPager(this, cursor);
                if (result.getPageCount() > 0) {
                    result.selectFirstPage();
                }
                return result;
            }

        } catch (Exception e) {
            Log.e("ArtGetAllFromEmbeddedTask", "Error while fetching for embedded album artwork: ", e);
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchEmbeddedArtwork();
    }

    @Override
    public final void onPostExecute(Object result) {
        ItemSource items = (ItemSource) result;

        listener.onResult(items);	    

        super.onPostExecute(items);
    }

}
