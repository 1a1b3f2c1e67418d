/*
 * Builds the grid's placeholder art on a background thread. It then installs the result as the
 * controller's defaultArt on the UI thread.
 */
package com.lorvirel.playerprp.album;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class BackgroundArtTask extends AsyncTask {
	final AlbumGridFragment controller;
	
	BackgroundArtTask(AlbumGridFragment controller) {
		this.controller = controller;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return controller.iconProvider.getScaledAlbumArtPlaceholder(controller.artSize);
	}

	@Override
	protected final void onPostExecute(Object bitmap) {
		Bitmap b = (Bitmap) bitmap;
		Resources r = controller.activity.getResources();
		controller.defaultArt = new BitmapDrawable(r, b);
		// If content is already on screen, the grid is redrawn to pick up the placeholder.
		// Otherwise maybeShowContent decides whether the grid can be shown now.
		if (controller.contentPosted) {				
			controller.adapter.notifyDataSetChanged();
		} else {
			controller.maybeShowContent();
		}
		super.onPostExecute(bitmap);
	}
}
