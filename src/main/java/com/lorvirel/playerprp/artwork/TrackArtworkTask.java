/*
 * Loads one track's artwork on a background thread and hands the bitmap to a callback. Given a
 * track id, it first reads the album, artist and file path from MediaStore; otherwise it uses the
 * values passed in. The bitmap comes from ArtworkLoader.loadArtwork with no skin placeholder, and
 * ArtworkHelper2.blankBitmap is returned instead whenever no bitmap was found.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

import java.lang.ref.WeakReference;

public final class TrackArtworkTask extends AsyncTask {
	private final long trackId;
	private final long albumId;
	private final long artistId;
	private final boolean preferLarge;
	private static final String TRACK_ARTWORK_INFO_PROJECTION[] = {
        "album_id", "artist_id", "artist", "_data"
    };
	/**
	 * The callback is held weakly so a pending task does not keep its receiver reachable; a bitmap
	 * with nobody to take it is recycled in onPostExecute.
	 */
	private final WeakReference callbackRef;
	private final String artistName;
	private final String filePath;
	private final Context context;
	
	public TrackArtworkTask(Context context, long trackId, boolean preferLarge, ResultCallback callback) {
		super();
        this.context = context;
    	callbackRef = new WeakReference(callback);
        this.trackId = trackId;
    	albumId = -1L;
        artistId = -1L;
        artistName = null;
        filePath = null;
        this.preferLarge = preferLarge;
    }

    public TrackArtworkTask(Context context, long albumId, long artistId, String artistName, String filePath, boolean preferLarge, ResultCallback callback) {
        super();
        this.context = context;
    	callbackRef = new WeakReference(callback);
        trackId = -1L;
        this.albumId = albumId;
        this.artistId = artistId;
        this.artistName = artistName;
        this.filePath = filePath;
        this.preferLarge = preferLarge;
    }
    
    @Override
    protected final Object doInBackground(Object args[])
    {
    	long albumId = this.albumId;
    	long artistId = this.artistId;
    	String artistName = this.artistName;
    	String filePath = this.filePath;

    	// A trackId of -1 marks the second constructor; a track id with no matching row leaves the
    	// ids at -1, which then yields the blank bitmap.
    	if (this.trackId != -1L)
    	{
	        final Cursor cursor = MusicUtils.query(context, 
	        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	        		TRACK_ARTWORK_INFO_PROJECTION, "_id=" + trackId, null, null);
	        if (cursor != null)
	        {
	        	if (cursor.moveToFirst())
	        	{
	        		albumId = cursor.getLong(0);
	        		artistId = cursor.getLong(1);
	        		artistName = cursor.getString(2);
	        		filePath = cursor.getString(3);
	        	}
	        	cursor.close();
	        }
    	}
    	
    	ArtworkItem result = null;
    	// All four values are needed to build the request; any one missing skips the lookup.
    	if (albumId != -1L && artistId != -1L && artistName != null && filePath != null) {
    		ArtRequest ai = new ArtRequest(albumId, artistId, artistName, filePath, preferLarge);
    		result = ArtworkLoader.loadArtwork(context, null, ai);
    	}
        Bitmap bitmap = null;
        if (result != null)
        	bitmap = result.bitmap;
        if (bitmap == null)
        	bitmap = ArtworkHelper2.blankBitmap;
        return bitmap;
    }

    @Override
    protected final void onCancelled(Object obj)
    {
    	final Bitmap bitmap = (Bitmap)obj;
    	// The shared blank bitmap is never recycled; any other bitmap produced before cancellation
    	// is freed here.
    	if (bitmap != null && bitmap != ArtworkHelper2.blankBitmap)
        	bitmap.recycle();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
    	final Bitmap bitmap = (Bitmap)obj;
        final ResultCallback callback = (ResultCallback)callbackRef.get();
        if (callback != null) {
            callback.onResult(bitmap);
        }
        else if (bitmap != null && bitmap != ArtworkHelper2.blankBitmap) {
        	bitmap.recycle();
        }
    }
}
