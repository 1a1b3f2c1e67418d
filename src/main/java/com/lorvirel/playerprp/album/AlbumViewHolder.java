package com.lorvirel.playerprp.album;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

/**
 * Keeps track of album art, and background loading task for the
 * grid. The albumId is set so we can make sure the view
 * still has the proper album when the query completes.  If it 
 * doesn't then the image view is ignored.
 *
 */
final class AlbumViewHolder extends ListItemViewHolder {
	/**
	 * AlbumArtLoadTask compares this before setting an image, because cells are recycled.
	 */
	long albumId;
	AlbumArtLoadTask loadTask;
	Drawable defaultArt;
	AlbumMenuHandler menuHandler;
}
