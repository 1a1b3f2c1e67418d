/*
 * Holds one grid cell's views, the position it currently shows, its placeholder bitmap and the
 * ThumbnailLoadTask filling it.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {

	public ImageView image;
	public TextView sizeText;
	public ProgressBar progress;
	/**
	 * ThumbnailLoadTask sets this to null once it has filled the cell.
	 */
	public ThumbnailLoadTask loadTask;
	/**
	 * Compared against each ThumbnailLoadTask's position, so a recycled cell ignores results meant
	 * for its old position.
	 */
	public int position;
	public Bitmap placeholder;

}
