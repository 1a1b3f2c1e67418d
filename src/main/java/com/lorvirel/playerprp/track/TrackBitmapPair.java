package com.lorvirel.playerprp.track;

import android.graphics.Bitmap;

/**
 * The first constructor argument becomes smallBitmap and the second largeBitmap. Both fields are
 * final.
 */
final class TrackBitmapPair {
	final Bitmap smallBitmap;
	final Bitmap largeBitmap;

	TrackBitmapPair(Bitmap b1, Bitmap b2) {
		smallBitmap = b1;
		largeBitmap = b2;
	}
}
