/*
 * Decodes an image file on a background thread into an RGB_565 bitmap, sampled by BitmapHelper
 * from the target and minimum sizes. It passes the result, possibly null, to the callback on the
 * main thread.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lorvirel.playerprp.ResultCallback;

import java.io.File;

/**
 * Album Art Loader.
 */
public final class ArtworkLoadTask extends AsyncTask<Void[], Void, Bitmap> {

	private final File file;
	private final ResultCallback callback;
	private final int minWidth;
	private final int minHeight;
	private final int targetWidth;
	private final int targetHeight;

	public ArtworkLoadTask(File file, int targetWidth, int targetHeight,
			int minWidth, int minHeight,ResultCallback callback) {
		this.file = file;
		this.callback = callback;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	@Override
	protected Bitmap doInBackground(Void[]... params) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapHelper.decodeSampledFile(file, targetWidth, targetHeight,
				minWidth, minHeight, options);
	}

	@Override
	protected void onCancelled(Bitmap result) {
		Bitmap bitmap = (Bitmap) result;
		if (bitmap != null) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	@Override
	public void onPostExecute(Bitmap bitmap) {
		callback.onResult(bitmap);
		super.onPostExecute(bitmap);
	}

}
