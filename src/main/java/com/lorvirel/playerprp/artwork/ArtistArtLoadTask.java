/*
 * Runs an artist artwork search off the main thread and delivers the resulting ItemSource to a
 * ResultCallback on the main thread. The constructor fixes the artist name, requested size and
 * folder, and doInBackground passes them to the art searcher.
 */
package com.lorvirel.playerprp.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.ResultCallback;

public final class ArtistArtLoadTask extends AsyncTask {

	private final String artistName;
	private final ResultCallback callback;
	private final int size;
	private final String folder;

	public ArtistArtLoadTask(String artist, int s, String f, ResultCallback c) {
		artistName = artist;
		callback = c;
		size = s;
		folder = f;
	}

	/**
	 * Any exception from the search is logged with the artist name and becomes a null result, so
	 * the callback receives null on failure instead of the task crashing.
	 */
	private ItemSource fetchArtistArt() {
		try {
			GoogleArtSearcher.getInstance();
			return GoogleArtSearcher.searchGoogleArt(artistName, size, folder);
		}
		catch (Exception e) {
			Log.e("ArtistArtGetAllTask", "artist=" + artistName, e);
			return null;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return fetchArtistArt();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// onPostExecute runs on the main thread, so the callback may touch views directly.
		final ItemSource galleryinfo = (ItemSource) result;
		callback.onResult(galleryinfo);
		super.onPostExecute(galleryinfo);
	}
}
