/*
 * Writes artwork for an artist identified by both id and name, from whichever source a constructor
 * supplied, on a background thread, then hands TRUE or FALSE to the callback on the UI thread.
 * saveArtwork tests the sources in the order uri, size map, base64 data, path and acts only on the
 * first non-null one. A successful write evicts the cache entry keyed by artistId, leaving any
 * name-keyed entry untouched.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class SaveArtworkTask extends AsyncTask<Void, Void, Boolean> {

	private ResultCallback	listener;
	private Context			context;
	private long			artistId;
	private String			artistName;
	private Uri				uri;
	private ImageSizeMap	artwork;
	private String			base64Data;
	private String			path;

	public SaveArtworkTask(Context context, long artistId, String name, final Uri uri, ResultCallback listener) {
		this.context = context;
		this.artistId = artistId;
		this.artistName = name;
		this.uri = uri;
		this.listener = listener;
	}

	public SaveArtworkTask(Context context, long artistId, String name, ImageSizeMap artwork, ResultCallback listener) {
		this.context = context;
		this.artistId = artistId;
		this.artistName = name;
		this.artwork = artwork;
		this.listener = listener;
	}

	/**
	 * When both data and path are given, the base64 data is used and the path is ignored.
	 */
	public SaveArtworkTask(Context context, long artistId, String name, String data, String path, ResultCallback listener) {
		this.context = context;
		this.artistId = artistId;
		this.artistName = name;
		this.base64Data = data;
		this.path = path;
		this.listener = listener;
	}

	private Boolean saveArtwork() {
		if (uri != null) {
			// Only the first row's DATA column is read; a null cursor or one with no rows leaves
			// imagePath null.
			Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, new String[] { MediaStore.Images.ImageColumns.DATA, });
			String imagePath = null;

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(0);
				}
				cursor.close();
			}

			if (imagePath != null) {
				if (ArtworkHelper.writeArtworkFromFile(context, artistId, artistName, new File(imagePath))) {
					ArtworkCache.removeLongArtwork(artistId);
					return Boolean.TRUE;
				}
			} else {
				// Falls back to streaming the uri through the content resolver when MediaStore
				// yields no file path.
				InputStream in = null;
				try {
					in = context.getContentResolver().openInputStream(uri);
				} catch (FileNotFoundException e) {
					Log.e("ArtistArtHelper", "Could not open stream to: ", e);
				}

				// Failure to open the stream was already logged, so a null stream falls through to
				// FALSE.
				if (in != null && ArtworkHelper.writeArtworkFromStream(context, artistId, artistName, in)) {
					ArtworkCache.removeLongArtwork(artistId);
					return Boolean.TRUE;
				}
			}
		} else if (artwork != null) {
			if (ArtworkHelper.writeArtworkFromSet(context, artistId, artistName, artwork)) {
				ArtworkCache.removeLongArtwork(artistId);
				return Boolean.TRUE;
			}
		} else if (base64Data != null) {
			// Extraction returning null skips the write, and the task reports FALSE.
			byte[] image = MediaArtUtils.extractEmbeddedPicture(base64Data);
			if (image != null && ArtworkHelper.writeArtworkFromBytes(context, artistId, artistName, image)) {
				ArtworkCache.removeLongArtwork(artistId);
				return Boolean.TRUE;
			}
		} else if (path != null) {
			if (ArtworkHelper.writeArtworkFromFile(context, artistId, artistName, new File(path))) {
				ArtworkCache.removeLongArtwork(artistId);
				return Boolean.TRUE;
			}
		}
		
		// A failed write from the chosen source returns FALSE without trying the remaining
		// sources.
		return Boolean.FALSE;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return saveArtwork();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		listener.onResult(result);
		super.onPostExecute(result);
	}
}
