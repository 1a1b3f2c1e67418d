package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;

/**
 * Utility to keep bitmaps in memory, keyed by id.
 * 
 */
public final class ArtworkMemoryCache {

	/**
	 * Static and shared by every caller. Ids are boxed to Long for use as keys.
	 */
	private static final android.support.v4.g.i cache = new ArtLruCache();

	public static Bitmap getBitmap(long id) {
		return (Bitmap) cache.a(Long.valueOf(id));
	}

	public static void clearBitmaps() {
		cache.a();
	}

	public static void putBitmap(long id, Bitmap entry) {
		cache.a(Long.valueOf(id), entry);
	}

}
