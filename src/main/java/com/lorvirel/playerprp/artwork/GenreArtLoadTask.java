/*
 * Fetches genre art for one genre name through the FlickrArtFetcher singleton on a background
 * thread and passes the resulting ItemSource to the callback on the main thread.
 */
package com.lorvirel.playerprp.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

public final class GenreArtLoadTask extends AsyncTask {
	private String genre;
	private ResultCallback callback;
	
	public GenreArtLoadTask(String genre, ResultCallback callback) {
		this.genre = genre;
		this.callback = callback;
	}
	
	private ItemSource loadGenreArt() {
		// Any exception is logged with the genre and turned into a null result, so the callback
		// must accept null.
		try {
			ItemSource result = FlickrArtFetcher.getInstance().getGenreArt(this.genre);
			return result;
		} catch (Exception ex) {
			Log.e("GenreArtGetAllTask", "genre=" + this.genre, ex);
			return null;
		}
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return this.loadGenreArt();
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.callback.onResult((ItemSource)result);
		
		super.onPostExecute(result);
	}
}
