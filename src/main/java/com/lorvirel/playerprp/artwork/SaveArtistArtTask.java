/*
 * Runs ArtworkHelper.fetchArtistArt off the UI thread with the artist id and name, evicts the
 * id-keyed cache entry on success, and passes TRUE or FALSE to the callback on the UI thread.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.ResultCallback;

public final class SaveArtistArtTask extends AsyncTask<Void, Void, Boolean> {

	private ResultCallback	listener;
	private Context			context;
	private String			artistName;
	private long			artistId;

	public SaveArtistArtTask(Context context, long artistId, String name, ResultCallback listener) {
		this.context = context;
		this.artistName = name;
		this.artistId = artistId;
		this.listener = listener;
	}

	/**
	 * The cache is cleared only after a successful fetch; a failed fetch leaves the existing entry
	 * in place.
	 */
	private Boolean fetchArtistArt() {
		if (ArtworkHelper.fetchArtistArt(context, artistId, artistName)) {
			ArtworkCache.removeLongArtwork(artistId);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		return fetchArtistArt();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		listener.onResult(result);
		super.onPostExecute(result);
	}
}
