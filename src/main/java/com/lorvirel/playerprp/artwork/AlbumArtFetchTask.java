/*
 * Runs a cover-art lookup off the main thread and hands the outcome to a ResultCallback on the
 * main thread. The constructor used picks the search. Album and artist names go to
 * AlbumArtHelper.searchArtwork, and a free-text key goes to GoogleArtSearcher. fetchAlbumArt
 * routes on whether the key is null. Any exception is logged and becomes a null result, so the
 * callback must accept null.
 */
package com.lorvirel.playerprp.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

public final class AlbumArtFetchTask extends AsyncTask {

    private static final String TAG = "AlbumArtGetAllFromGoogleTask";

    private final ResultCallback callback;
    private final int limit;
    private final String albumName;
    private final String artistName;
    private final String freeflowKey;
    private final String market;

    public AlbumArtFetchTask(String album, String artist, int limit, String marketCode,
            ResultCallback callback) {
        this.artistName = artist != null ? artist.trim() : null;
        this.albumName = album != null ? album.trim() : null;
        this.callback = callback;
        this.limit = limit;
        // A null key is what selects the album/artist search in fetchAlbumArt.
        this.freeflowKey = null;
        this.market = marketCode;
    }

    public AlbumArtFetchTask(String key, int limit, String marketCode, ResultCallback callback) {
        // A null key still leaves freeflowKey null, so this task then runs the album/artist search
        // with both names null.
        this.freeflowKey = key != null ? key.trim() : null;
        this.callback = callback;
        this.limit = limit;
        this.albumName = null;
        this.artistName = null;
        this.market = marketCode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAlbumArt();
    }

    @Override
    public void onPostExecute(Object res) {
        // Runs on the main thread after doInBackground; res is whatever fetchAlbumArt returned, or
        // null when it failed.
        ItemSource result = (ItemSource)res;
        callback.onResult(result);
        super.onPostExecute(result);
    }

    private ItemSource fetchAlbumArt() {
        try {
            if (freeflowKey == null) {
                return AlbumArtHelper.searchArtwork(albumName, artistName, limit, market);
            }
            return GoogleArtSearcher.getInstance().searchGoogleArt(freeflowKey, limit, market);
        } catch(Exception ex) {
            Log.e(TAG, "album=" + albumName + ",artist=" + artistName + ",freeflow=" + freeflowKey, ex);
        }
        return null;
    }
}
