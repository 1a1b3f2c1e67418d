/*
 * Fetches artwork by artist name in the background through ArtworkHelper.fetchArtistArtByName,
 * evicts the name-keyed cache entry on success, and passes TRUE or FALSE to the callback on the UI
 * thread.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.ResultCallback;

public final class SaveDefaultArtworkTask extends AsyncTask<Void, Void, Boolean> {

	private final ResultCallback	listener;
	private final Context			context;
	private final String 			artistName;

	public SaveDefaultArtworkTask(Context context, String artistName, ResultCallback listener) {
		this.context = context;
		this.artistName = artistName;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// The cache entry is kept when the fetch fails.
		if (ArtworkHelper.fetchArtistArtByName(context, artistName)) {
			ArtworkCache.removeStringArtwork(artistName);
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		listener.onResult(result);
		super.onPostExecute(result);
	}
}
