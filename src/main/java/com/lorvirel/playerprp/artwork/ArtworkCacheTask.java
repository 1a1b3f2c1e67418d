/*
 * Runs GenreArtCache.cacheGenreArt for one path on an AsyncTask background thread and, only when
 * that reports success, calls ArtworkCache.removeTrackArtwork for the album id. The Boolean
 * outcome then goes to the callback in onPostExecute, which AsyncTask runs on the main thread.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.ResultCallback;

public final class ArtworkCacheTask extends AsyncTask {
	private final Context context;
	private final long albumId;
	private final String path;
	private final ResultCallback callback;
	
	public ArtworkCacheTask(Context context, long albumId, String path, ResultCallback callback) {
		this.context = context;
		this.albumId = albumId;
		this.path = path;
		this.callback = callback;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
    	if (GenreArtCache.cacheGenreArt(this.context, this.path)) {
           	ArtworkCache.removeTrackArtwork(this.albumId);
            return Boolean.TRUE;
    	}
		
		return Boolean.FALSE;
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.callback.onResult((Boolean)result);
		
		super.onPostExecute(result);
	}
}
