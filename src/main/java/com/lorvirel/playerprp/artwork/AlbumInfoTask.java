/*
 * Fetches album details through LastFmClient in the background and hands the resulting Artwork, or
 * null on any failure, to the callback on the main thread.
 */
package com.lorvirel.playerprp.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.model.Artwork;

public final class AlbumInfoTask extends AsyncTask {

    private ResultCallback listener;
    private String album;
    private String artist;

    public AlbumInfoTask(String album, String artist, ResultCallback callback) {
        // Trimmed so that leading or trailing spaces never reach the lookup; null stays null.
        this.artist = (artist != null) ? artist.trim() : null;
        this.album = (album != null) ? album.trim() : null;
        this.listener = callback;
    }

    private Artwork fetchAlbumInfo() {
        Artwork result = null;
        // Any exception is logged with the album and artist, and the result stays null.
        try {
            LastFmClient.getInstance();
            result = LastFmClient.getAlbumInfo(artist, album);
        } catch (Exception e) {
            Log.e("AlbumGetInfoTask", "album=" + album + ",artist=" + artist, e);
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchAlbumInfo();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Artwork artwork = (Artwork) result;
        
        listener.onResult(artwork);
        
        super.onPostExecute(artwork);
    }

}
