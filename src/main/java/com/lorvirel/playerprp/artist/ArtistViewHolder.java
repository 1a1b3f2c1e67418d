/*
 * Per-row holder for the artist grid, adding the row's artist id, placeholder, artwork task and
 * popup listener to the base holder.
 */
package com.lorvirel.playerprp.artist;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.ListItemViewHolder;

final class ArtistViewHolder extends ListItemViewHolder {
	/**
	 * ArtworkLoadTask compares this id with its own before applying a result.
	 */
	long artistId;
	Drawable placeholder;
	ArtworkLoadTask loadTask;
	ArtistMenuListener menuListener;

	private ArtistViewHolder() {
	}

	ArtistViewHolder(final byte ignored) {
		this();
	}
}
