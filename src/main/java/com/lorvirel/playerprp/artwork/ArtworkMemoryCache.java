/*
 * Keeps decoded bitmaps in a single LRU cache shared across the process, keyed by the boxed id.
 * ArtLruCache sets its sizing and eviction.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Utility to keep bitmaps in memory, keyed by id.
 * 
 */
public final class ArtworkMemoryCache {

	private static final LruCache cache = new ArtLruCache();

	/**
	 * Returns null when the id is absent or has been evicted.
	 */
	public static Bitmap getBitmap(long id) {
		return (Bitmap) cache.get(Long.valueOf(id));
	}

	public static void clearBitmaps() {
		cache.evictAll();
	}

	public static void putBitmap(long id, Bitmap entry) {
		cache.put(Long.valueOf(id), entry);
	}

}
