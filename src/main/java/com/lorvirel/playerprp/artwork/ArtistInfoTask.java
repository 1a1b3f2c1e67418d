/*
 * Looks up an artist's catalog through the LastFmClient singleton on a background thread and hands
 * the result, or null on any failure, to the callback on the UI thread.
 */
package com.lorvirel.playerprp.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.model.ArtworkCatalog;

public final class ArtistInfoTask extends AsyncTask<Void, Void, ArtworkCatalog> {

	private String			artistName;
	private ResultCallback	listener;

	public ArtistInfoTask(String name, ResultCallback listener) {
		this.artistName = name;
		this.listener = listener;
	}

	/**
	 * Any exception is logged with the artist name and swallowed, so the callback sees null rather
	 * than an error.
	 */
	private ArtworkCatalog fetchArtistInfo() {
		try {
			LastFmClient client = LastFmClient.getInstance();
			ArtworkCatalog artwork = client.getArtistInfo(artistName);
			return artwork;
		} catch (Exception e) {
			Log.e("ArtistGetInfoTask", "artist=" + artistName, e);
		}

		return null;
	}

	@Override
	protected ArtworkCatalog doInBackground(Void... arg0) {
		return fetchArtistInfo();
	}

	@Override
	protected void onPostExecute(ArtworkCatalog artwork) {
		listener.onResult(artwork);
		super.onPostExecute(artwork);
	}
}
