/*
 * Decodes one artwork thumbnail for a grid cell in the background and fades it into the cell's
 * ViewHolder. The image comes from a file on disk or, when decodeFromBytes is set, from a picture
 * embedded in that file. The task remembers the cell position it was started for and applies the
 * result only if the holder still shows that position; otherwise, or on cancel, it recycles the
 * bitmap.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.lorvirel.playerprp.artwork.model.ImageInfo;

import java.io.File;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask {

	/**
	 * Weak, so a pending task does not keep a discarded cell's views in memory.
	 */
	private final WeakReference holderRef;
	/**
	 * Compared with holder.position on completion to detect a holder reused for another cell.
	 */
	private final int position;
	private final int maxSize;
	private final ImageInfo artItem;
	private final String path;
	private final int fadeDuration;
	private final int width;
	private final int height;
	private final boolean decodeFromBytes;

	public ThumbnailLoadTask(int index, ViewHolder holder, ImageInfo item, int size, int duration, boolean fromBytes) {
		holderRef = new WeakReference(holder);
		position = index;
		maxSize = size;

		artItem = item;
		path = item.getFilename();
		width = item.getWidth();
		height = item.getHeight();
		fadeDuration = duration;
		decodeFromBytes = fromBytes;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		File f = new File(path);
		if (f.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four, halving thumbnail memory at the
			// cost of alpha.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			// For a plain file the item's stored width and height guide sampling and are shown as
			// is.
			if (!decodeFromBytes) {
				final DecodedImage result = new DecodedImage();
				result.width = width;
				result.height = height;
				result.bitmap = BitmapHelper.decodeSampledFile(f, width, height, maxSize, maxSize, opt);
				return result;
			}
			byte[] data = MediaArtUtils.extractEmbeddedPicture(path);
			if (data != null) {
				final DecodedImage result = new DecodedImage();
				// The first pass reads only bounds to get the embedded image's real size. The
				// second pass decodes with sampling, limited to maxSize in each direction.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opt);
				result.width = opt.outWidth;
				result.height = opt.outHeight;
				opt.inJustDecodeBounds = false;
				result.bitmap = BitmapHelper.decodeBytesSampledAlt(data, opt.outWidth, opt.outHeight, maxSize, maxSize, opt);
				return result;
			}
		}
		// A missing file or a file with no embedded picture gives null, which shows the
		// placeholder.
		return null;
	}

	@Override
	protected final void onCancelled(Object result) {
		final DecodedImage scaled = (DecodedImage) result;
		// A cancelled task's bitmap is never shown, so it is recycled here to free its pixels.
		if (scaled != null && scaled.bitmap != null) {
			scaled.bitmap.recycle();
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		final DecodedImage scaled = (DecodedImage) result;
		final ViewHolder holder = (ViewHolder) holderRef.get();
		if (holder != null) {
			// If the holder now shows another position, this result is stale and its bitmap is
			// recycled instead of shown.
			if (holder.position == position) {
				if (scaled != null) {
					holder.sizeText.setText(scaled.width + " x " + scaled.height);
					// The measured size is written back to the item, so later reads of that item
					// see the size shown in the cell.
					artItem.setWidth(scaled.width);
					artItem.setHeight(scaled.height);
					if (scaled.bitmap != null) {
						holder.image.setImageBitmap(scaled.bitmap);
					}
				} else {
					holder.image.setImageBitmap(holder.placeholder);
				}
				holder.image.setVisibility(View.VISIBLE);
				holder.image.animate()
						.alpha(1f)
						.setDuration(fadeDuration)
						.setListener(null);
				// Only a visible progress bar is faded; HideProgressListener then sets it to GONE.
				if (holder.progress.getVisibility() == View.VISIBLE) {
					holder.progress.animate()
							.alpha(0f)
							.setDuration(fadeDuration)
							.setListener(new HideProgressListener(this, holder));
				}
				// Clearing the reference marks the cell as having no pending load.
				holder.loadTask = null;
			} else if (scaled != null && scaled.bitmap != null) {
				scaled.bitmap.recycle();
			}
		} else {
			if (scaled != null && scaled.bitmap != null) {
				scaled.bitmap.recycle();
			}
		}

		super.onPostExecute(scaled);
	}
}
