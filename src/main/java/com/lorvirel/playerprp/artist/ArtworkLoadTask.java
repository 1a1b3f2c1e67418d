/*
 * Loads one artist's large artwork off the UI thread and sets it on a row's secondaryIcon.
 * doInBackground asks ArtworkCache for a square image thumbSize on each side. onPostExecute runs
 * on the UI thread and applies the drawable, or the placeholder when none came back. It does so
 * only if the holder is still reachable and still shows the same artist.
 */
package com.lorvirel.playerprp.artist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.lang.ref.WeakReference;

final class ArtworkLoadTask extends AsyncTask {
	private final Context context;
	/**
	 * The reference is weak, so a pending task does not keep a discarded row's holder in memory.
	 */
	private final WeakReference holderRef;
	private final long artistId;
	private final String artistName;
	private final int thumbSize;

	ArtworkLoadTask(final Context context, final long artistId,
			final String artistName, final int thumbSize,
			final ArtistViewHolder holder) {
		this.context = context;
		this.holderRef = new WeakReference(holder);
		this.artistId = artistId;
		this.artistName = artistName;
		this.thumbSize = thumbSize;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return ArtworkCache.getLargeArtwork(context, artistId, artistName,
				thumbSize, thumbSize).drawable;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Drawable artwork = (Drawable) result;

		final ArtistViewHolder holder = (ArtistViewHolder) holderRef.get();
		// Rows are recycled while tasks run, so a result for a different artist id is dropped
		// instead of overwriting the row.
		if (holder != null && holder.artistId == artistId) {
			if (artwork != null) {
				holder.secondaryIcon.setImageDrawable(artwork);
			} else {
				holder.secondaryIcon.setImageDrawable(holder.placeholder);
			}
		}

		super.onPostExecute(artwork);
	}
}
