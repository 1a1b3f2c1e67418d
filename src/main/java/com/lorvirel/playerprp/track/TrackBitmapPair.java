package com.lorvirel.playerprp.track;

import android.graphics.Bitmap;

/**
 * A header's artwork: the large image for the background and the square thumbnail for the icon.
 */
final class TrackBitmapPair {
	final Bitmap smallBitmap;
	final Bitmap largeBitmap;

	TrackBitmapPair(Bitmap large, Bitmap small) {
		largeBitmap = large;
		smallBitmap = small;
	}
}
