/*
 * Builds the unknown-artist placeholder bitmap off the UI thread at the owner's artSize. On the UI
 * thread it wraps the bitmap with the activity's resources and stores it as the owner's
 * placeholder. If content is already posted the adapter redraws so rows pick it up; otherwise
 * showContentIfReady is called.
 */
package com.lorvirel.playerprp.artist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class BitmapLoadTask extends AsyncTask {
	final ArtistGridFragment owner;

	private BitmapLoadTask(ArtistGridFragment owner) {
		super();
		this.owner = owner;
	}

	BitmapLoadTask(ArtistGridFragment owner, final byte ignored) {
		this(owner);
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		return owner.iconTheme.getUnknownGridArt(owner.artSize);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		final Bitmap placeholderIcon = (Bitmap) result;

		final Resources res = owner.activity.getResources();
		owner.placeholder = new BitmapDrawable(res, placeholderIcon);

		if (owner.contentPosted) {
			owner.adapter.notifyDataSetChanged();
		} else {
			owner.showContentIfReady();
		}

		super.onPostExecute(placeholderIcon);
	}
}
