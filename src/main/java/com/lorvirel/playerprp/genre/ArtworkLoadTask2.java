/*
 * Builds the placeholder artwork bitmap at the fragment's art size in the background. Back on the
 * UI thread it becomes fragment.defaultArt. If art loading is already posted, the grid is redrawn
 * so cells pick up the placeholder; otherwise postArtLoad is called.
 */
package com.lorvirel.playerprp.genre;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class ArtworkLoadTask2 extends AsyncTask {
	final GenreGridFragment fragment;

	ArtworkLoadTask2(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object[] objs) {
		Bitmap art = fragment.skinHelper.getScaledAlbumArtPlaceholder(fragment.artSize);
		return art;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap art = (Bitmap)result;
		Resources res = fragment.activity.getResources();
		fragment.defaultArt = new BitmapDrawable(res, art);
		if (fragment.artLoadPosted) {
			fragment.adapter.notifyDataSetChanged();
		} else {
			fragment.postArtLoad();
		}
		super.onPostExecute(art);
	}
}
