package com.lorvirel.playerprp.album;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;

import java.lang.ref.WeakReference;

/**
 * Asychronously loads the artwork for and sets the image of the given holder.
 * The holder can be reused for another album in between the call to load the
 * image and the image being completed. Thus the holder's album id is checked
 * before actually setting the image. If nothing could be loaded, the holder's
 * default artwork is used.
 *
 */
final class AlbumArtLoadTask extends AsyncTask {
	private final Context context;
	/**
	 * Weak reference, so a pending load does not keep a discarded cell alive. If the cell has been
	 * collected, the result is dropped.
	 */
	private final WeakReference holderRef;
	private final long albumId;
    private final int artSize;
    
    AlbumArtLoadTask(Context context, long albumId, int artSize, AlbumViewHolder holder) {
    	this.context = context;
    	this.holderRef = new WeakReference(holder);
    	this.albumId = albumId;
    	this.artSize = artSize;
    }
    
    /**
     * Runs off the main thread. Only the drawable is used; unlike bindView, this task never queues
     * a fetch.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
    	ArtworkResult artworkResult = ArtworkCache.getAlbumArtwork(context, Long.valueOf(albumId), 
    			artSize, artSize);
    	return artworkResult.drawable;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
    	Drawable artwork = (Drawable) result;
    	AlbumViewHolder holder = (AlbumViewHolder) holderRef.get();
    	// Skips the update when the cell was recycled for another album while loading.
    	if (holder != null && holder.albumId == albumId) {
            if (artwork == null) {
                // Set the appropriate default if nothing could be loaded.
            	holder.secondaryIcon.setImageDrawable(holder.defaultArt);
	        } else {
	        	holder.secondaryIcon.setImageDrawable(artwork);
	        }
    	}
    	super.onPostExecute(artwork);
	}
}
