/*
 * Saves an image through GenreArtCache for a track path, from one of three sources fixed by the
 * constructor used: a content Uri, a file path, or an ImageSizeMap. Each constructor sets exactly
 * one source and leaves the other two null, and saveArtwork checks them in the order uri,
 * filePath, photoInfo. After a successful save, ArtworkCache.removeTrackArtwork is called for the
 * album id, and the Boolean result reaches the callback in onPostExecute on the main thread.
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

public final class ArtworkSaveTask extends AsyncTask {
	private final Context context;
	private final Long albumId;
	private final String path;
	private final Uri uri;
	private final String filePath;
	private final ImageSizeMap photoInfo;
	private final ResultCallback callback;
	
	public ArtworkSaveTask(Context context, Long albumId, String path, Uri uri, ResultCallback callback) {
		this.context = context;
		this.albumId = albumId;
		this.path = path;
		this.uri = uri;
		this.callback = callback;
		this.filePath = null;
		this.photoInfo = null;
	}
	
	public ArtworkSaveTask(Context context, Long albumId, String path, String filePath, ResultCallback callback) {
		this.context = context;
		this.albumId = albumId;
		this.path = path;
		this.uri = null;
		this.filePath = filePath;
		this.callback = callback;
		this.photoInfo = null;
	}
	
	public ArtworkSaveTask(Context context, Long albumId, String path, ImageSizeMap photoInfo, ResultCallback callback) {
		this.context = context;
		this.albumId = albumId;
		this.path = path;
		this.uri = null;
		this.filePath = null;
		this.photoInfo = photoInfo;
		this.callback = callback;
	}
	
	/**
	 * Returns true only when a GenreArtCache call succeeds; every other path ends in false,
	 * including a Uri that neither resolves to a file nor opens as a stream.
	 */
	private Boolean saveArtwork() {
		
		if (this.uri != null) {
			// Try opening as a file first
			
	        final String[] cursorCols = { MediaStore.Images.Media.DATA };
		        
	        // Asks MediaStore for the DATA column of the Uri; a null cursor or an empty one leaves
	        // filePath null, which sends control to the stream branch instead.
	        final Cursor cursor = MediaStore.Images.Media.query(this.context.getContentResolver(), this.uri, cursorCols);
	        
	        String filePath = null;
	        

	        if (cursor != null) {
	            final boolean exists = cursor.moveToFirst();
	            if (exists) {
					filePath = cursor.getString(0);
	            }
	            
	            cursor.close();
	        }
	        
	        if (filePath != null) {
	        	if (GenreArtCache.cacheGenreArtFile(this.context, this.path, new File(filePath))) {
		            ArtworkCache.removeTrackArtwork(this.albumId);
	
		            return true;
	        	}
	        } else {
	        	// Try opening as a stream
	        	
	        	InputStream stream = null;
	        	try {
					// A FileNotFoundException is logged and leaves stream null, so the method
					// falls through to return false.
					stream = this.context.getContentResolver().openInputStream(this.uri);
				} catch (FileNotFoundException e) {
					Log.e("GenreArtHelper", "Could not open stream to: ", e);
				}

	        	if (stream != null) {
		        	if (GenreArtCache.cacheGenreArtStream(this.context, this.path, stream)) {
			            ArtworkCache.removeTrackArtwork(this.albumId);
		
			            return true;
		        	}
	        	}
	        }
		} else if (this.filePath != null) {
	    	if (GenreArtCache.cacheGenreArtFile(this.context, this.path, new File(this.filePath))) {
	            ArtworkCache.removeTrackArtwork(this.albumId);

	            return true;
	    	}
		} else {
			// Let the cache save it if possible
			if (this.photoInfo != null) {
				if (GenreArtCache.cacheGenreArtwork(this.context, this.path, this.photoInfo)) {
					ArtworkCache.removeTrackArtwork(this.albumId);
					
					return true;
	            }
			}
		}
		
		return false;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return this.saveArtwork();
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.callback.onResult((Boolean)result);
		
		super.onPostExecute(result);
	}
}
