/*
 * Writes artwork for an artist known only by name, taking it from one of several sources on a
 * background thread and reporting success to the callback on the UI thread. Each constructor fills
 * one source field, and saveArtwork checks them in a fixed order (uri, size map, base64 data,
 * path), using only the first non-null one. Every write passes -1 as the id and, on success,
 * evicts the name-keyed cache entry.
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

public final class SaveArtworkFromSourceTask extends AsyncTask<Void, Void, Boolean> {

	private ResultCallback	listener;
	private Context			context;
	private String			artistName;
	private Uri				uri;
	private ImageSizeMap	artwork;
	private String			base64Data;
	private String			path;

	public SaveArtworkFromSourceTask(Context context, final String artistName, final Uri uri, ResultCallback listener) {
		this.context = context;
		this.artistName = artistName;
		this.uri = uri;
		this.listener = listener;
	}

	public SaveArtworkFromSourceTask(Context context, final String artistName, ImageSizeMap artwork, ResultCallback listener) {
		this.context = context;
		this.artistName = artistName;
		this.artwork = artwork;
		this.listener = listener;
	}

	/**
	 * When both data and path are non-null, the base64 data wins and the path is used only if data
	 * is null.
	 */
	public SaveArtworkFromSourceTask(Context context, final String artistName, String data, String path, ResultCallback listener) {
		this.context = context;
		this.artistName = artistName;
		this.base64Data = data;
		this.path = path;
		this.listener = listener;
	}

	private Boolean saveArtwork() {
		if (uri != null) {
			// The uri is first resolved to a file path through the MediaStore DATA column, reading
			// only the first row.
			Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), uri, new String[] { MediaStore.Images.ImageColumns.DATA, });
			String imagePath = null;

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(0);
				}
				cursor.close();
			}

			if (imagePath != null) {
				if (ArtworkHelper.writeArtworkFromFile(context, -1, artistName, new File(imagePath))) {
					ArtworkCache.removeStringArtwork(artistName);
					return Boolean.TRUE;
				}
			} else {
				// Reached when the cursor is null, has no rows, or holds a null value; the content
				// is then read as a stream instead.
				InputStream in = null;
				try {
					in = context.getContentResolver().openInputStream(uri);
				} catch (FileNotFoundException e) {
					// A failed open is logged and leaves in null, so the check below yields FALSE.
					Log.e("ArtistArtHelper", "Could not open stream to: ", e);
				}

				if (in != null && ArtworkHelper.writeArtworkFromStream(context, -1, artistName, in)) {
					ArtworkCache.removeStringArtwork(artistName);
					return Boolean.TRUE;
				}
			}
		} else if (artwork != null) {
			if (ArtworkHelper.writeArtworkFromSet(context, -1, artistName, artwork)) {
				ArtworkCache.removeStringArtwork(artistName);
				return Boolean.TRUE;
			}
		} else if (base64Data != null) {
			// A null result from extraction skips the write and yields FALSE.
			byte[] image = MediaArtUtils.extractEmbeddedPicture(base64Data);
			if (image != null && ArtworkHelper.writeArtworkFromBytes(context, -1, artistName, image)) {
				ArtworkCache.removeStringArtwork(artistName);
				return Boolean.TRUE;
			}
		} else if (path != null) {
			if (ArtworkHelper.writeArtworkFromFile(context, -1, artistName, new File(path))) {
				ArtworkCache.removeStringArtwork(artistName);
				return Boolean.TRUE;
			}
		}
		
		// Reached when no source was set or the chosen write failed; no later source is tried as a
		// fallback.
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
