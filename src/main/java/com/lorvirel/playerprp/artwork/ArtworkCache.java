/*
 * Keeps decoded artwork bitmaps in eleven static, access-ordered maps, one per kind of artwork
 * lookup, and hands them out as ArtworkResult or AlbumArtResult wrappers. Each getter reads its
 * map under the map's own lock, loads a missing or unsuitable entry outside the lock through the
 * matching helper with a pooled BitmapFactory.Options, stores the bitmap or the blank marker,
 * updates that map's byte counter and then calls trimCache. The marker bitmaps from ArtworkHelper2
 * stand for blank, pending and requested states and count as zero bytes. When the summed counters
 * exceed the bound, trimCache evicts least recently used real bitmaps in a map order chosen by the
 * current browsing tab.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.Pools;
import android.util.Log;
import android.view.Gravity;

import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * In-memory cache for artwork bitmaps, split into access-ordered maps whose
 * combined size is bounded. When the bound is exceeded, entries are evicted
 * in an order that depends on the currently shown browsing tab.
 *
 * Cache hierarchy:
 * - Album caches (albumCache, albumOptionsCache, albumHolderCache): AlbumArtHelper
 *   results, keyed by Long
 * - Long caches (largeCache, longCache): ArtworkHelper results, keyed by Long
 * - String caches (stringLargeCache, stringCache): ArtworkHelper results, keyed by String
 * - Track caches (trackLargeCache, trackCache): GenreArtCache results, keyed by Long
 * - Marked cache (markedCache): ArtworkHelper2 results, loaded only on request
 * - Track bitmap cache (trackBitmapCache): bitmaps keyed by name and id
 */
public final class ArtworkCache {

    // --- Cache size tracking ---
    private static long maxSizeBytes;
    /**
     * Fixed at 15% of maxSizeBytes; trimming stops only once the total is this far below the
     * maximum, so one trim leaves headroom for several later inserts.
     */
    private static final long trimThreshold;
    /**
     * A single permit: trimCache takes it with tryAcquire, so a thread that finds a trim already
     * running skips trimming instead of waiting.
     */
    private static final Semaphore trimSemaphore = new Semaphore(1);

    /**
     * Sizes are in bytes. Each counter is only written while holding the lock of its own map, and
     * it is read without a lock. stringSize belongs to stringCache, and albumSizeBytes belongs to
     * albumCache.
     */
    private static volatile long largeSize;
    private static volatile long longSize;
    private static volatile long stringLargeSize;
    private static volatile long stringSize;
    private static volatile long albumSizeBytes;
    private static volatile long albumOptionsSize;
    private static volatile long albumHolderSize;
    private static volatile long trackLargeSize;
    private static volatile long trackSize;
    private static volatile long markedSize;
    private static volatile long trackBitmapSize;

    // --- The 11 LinkedHashMap caches (access-ordered, synchronized access) ---
    // albumCache: AlbumArtHelper results, reloaded when the size does not match
    private static final LinkedHashMap albumCache = new LinkedHashMap(16, .75f, true);
    // albumOptionsCache: AlbumArtHelper results, loaded with caller-supplied options
    private static final LinkedHashMap albumOptionsCache = new LinkedHashMap(16, .75f, true);
    // albumHolderCache: AlbumArtHelper results returned as AlbumArtResult
    private static final LinkedHashMap albumHolderCache = new LinkedHashMap(16, .75f, true);
    // largeCache: ArtworkHelper large artwork, keyed by Long
    private static final LinkedHashMap largeCache = new LinkedHashMap(16, .75f, true);
    // longCache: ArtworkHelper square artwork, keyed by Long
    private static final LinkedHashMap longCache = new LinkedHashMap(16, .75f, true);
    // stringLargeCache: ArtworkHelper large artwork, keyed by String
    private static final LinkedHashMap stringLargeCache = new LinkedHashMap(16, .75f, true);
    // stringCache: ArtworkHelper square artwork, keyed by String
    private static final LinkedHashMap stringCache = new LinkedHashMap(16, .75f, true);
    // trackLargeCache: GenreArtCache results, reloaded when the size does not match
    private static final LinkedHashMap trackLargeCache = new LinkedHashMap(16, .75f, true);
    // trackCache: GenreArtCache results, keyed by Long
    private static final LinkedHashMap trackCache = new LinkedHashMap(16, .75f, true);
    // markedCache: ArtworkHelper2 results, with marker bitmaps for pending and requested entries
    private static final LinkedHashMap markedCache = new LinkedHashMap(16, .75f, true);
    // trackBitmapCache: bitmaps stored by callers, keyed by name and id
    private static final LinkedHashMap trackBitmapCache = new LinkedHashMap(16, .75f, true);

    // --- Bitmap decode options pool ---
    private static final Pools.SynchronizedPool decodeOptionsPool = new Pools.SynchronizedPool(5);

    // --- Bytes-per-pixel lookup (indexed by Bitmap.Config ordinal) ---
    private static final int[] bytesPerPixel;

    static {
        // The bound is 40% of the heap limit, clamped to 8 MiB to 32 MiB. For example a 64 MiB
        // heap gives 25.6 MiB, while a 256 MiB heap gives 102.4 MiB, which is clamped to 32 MiB.
        long maxMemory = (long) (Runtime.getRuntime().maxMemory() * .4f);
        if (maxMemory < 8 * 1048576L) {
            maxSizeBytes = 8 * 1048576L;
        } else if (maxMemory > 32 * 1048576L) {
            maxSizeBytes = 32 * 1048576L;
        } else {
            maxSizeBytes = maxMemory;
        }
        // With the 32 MiB bound this is 4.8 MiB, so trimCache trims down to 27.2 MiB once the
        // total passes 32 MiB.
        trimThreshold = maxSizeBytes * 15 / 100;

        // The table is indexed by Bitmap.Config ordinal so sizeOf can look up a bitmap's bytes per
        // pixel without a switch.
        Bitmap.Config[] configs = Bitmap.Config.values();
        bytesPerPixel = new int[configs.length];
        for (int i = 0; i < bytesPerPixel.length; i++) {
            // Only ARGB_8888 gets 4 bytes; every other config, including RGB_565 used by the
            // pooled decode options, is counted as 2 bytes per pixel.
            if (configs[i] == Bitmap.Config.ARGB_8888) {
                bytesPerPixel[i] = 4;
            } else {
                bytesPerPixel[i] = 2;
            }
        }
    }

    // --- Pre-built ArtworkResult singletons (blank marker types) ---
    private static final ArtworkResult emptyResult =
            new ArtworkResult(null, true, false, false);
    /**
     * These marker results carry no drawable and are shared between calls, so the converters
     * allocate a new result only for a real bitmap.
     */
    private static final ArtworkResult placeholderResult =
            new ArtworkResult(null, false, true, false);
    private static final ArtworkResult errorResult =
            new ArtworkResult(null, false, false, true);
    private static final ArtworkResult missingResult =
            new ArtworkResult(null, false, false, false);

    // --- Pre-built AlbumArtResult singletons (blank marker types) ---
    private static final AlbumArtResult emptyHolder =
            new AlbumArtResult(null, true, false, false);
    private static final AlbumArtResult loadingHolder =
            new AlbumArtResult(null, false, true, false);
    private static final AlbumArtResult errorHolder =
            new AlbumArtResult(null, false, false, true);
    private static final AlbumArtResult missingHolder =
            new AlbumArtResult(null, false, false, false);

    /**
     * Clears all album-related caches (albumCache, albumOptionsCache, albumHolderCache).
     * Resets all album size counters to zero.
     */
    public static void clearAlbumCaches() {
        // Each map is cleared and its counter zeroed under the same lock, so a concurrent put
        // cannot adjust the counter against a half-cleared map.
        synchronized (albumCache) {
            albumCache.clear();
            albumSizeBytes = 0;
        }
        synchronized (albumOptionsCache) {
            albumOptionsCache.clear();
            albumOptionsSize = 0;
        }
        synchronized (albumHolderCache) {
            albumHolderCache.clear();
            albumHolderSize = 0;
        }
    }

    /**
     * Purges blank album entries from all album caches.
     * Removes entries whose value is the blankBitmap marker.
     */
    public static void purgeAlbumCaches() {
        // Only the blank marker (blankBitmap) is purged, which lets missing artwork be tried again
        // on the next request. Pending markers (pendingBitmap) stay.
        synchronized (albumCache) {
            // The entry set is walked with an explicit iterator because iter.remove is the only
            // way to delete from a LinkedHashMap during iteration without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<Object, Bitmap>> iter = albumCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                // Markers are compared by reference, so a real bitmap is never removed here even
                // if it looks the same as the marker.
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    // sizeOf returns zero for the blank marker, so this keeps the counter in step
                    // without changing it; the effect of the purge is only that the key is gone.
                    albumSizeBytes -= sizeOf(bmp);
                }
            }
        }
        synchronized (albumOptionsCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = albumOptionsCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    albumOptionsSize -= sizeOf(bmp);
                }
            }
        }
        synchronized (albumHolderCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = albumHolderCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    albumHolderSize -= sizeOf(bmp);
                }
            }
        }
    }

    /**
     * Clears long-format caches (largeCache, longCache).
     * Resets largeSize and longSize to zero.
     */
    public static void clearLongCaches() {
        // Locks are taken one map at a time and never nested, so clearing both maps cannot
        // deadlock against a getter that holds one of them.
        synchronized (largeCache) {
            largeCache.clear();
            largeSize = 0;
        }
        synchronized (longCache) {
            longCache.clear();
            longSize = 0;
        }
    }

    /**
     * Purges blank entries from long-format caches (largeCache, longCache).
     */
    public static void purgeLongCaches() {
        synchronized (largeCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = largeCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                // After this removal getLargeArtwork or getLongArtwork finds no entry for the id
                // and loads the artwork again instead of returning missingResult.
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    largeSize -= sizeOf(bmp);
                }
            }
        }
        synchronized (longCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = longCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    longSize -= sizeOf(bmp);
                }
            }
        }
    }

    /**
     * Clears string-format caches (stringLargeCache, stringCache).
     * Resets stringLargeSize and stringSize to zero.
     */
    public static void clearStringCaches() {
        synchronized (stringLargeCache) {
            stringLargeCache.clear();
            stringLargeSize = 0;
        }
        synchronized (stringCache) {
            stringCache.clear();
            stringSize = 0;
        }
    }

    /**
     * Purges blank entries from string-format caches (stringLargeCache, stringCache).
     */
    public static void purgeStringCaches() {
        synchronized (stringLargeCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = stringLargeCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                // A null name is never stored, so only names that were looked up and failed reach
                // this branch.
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    stringLargeSize -= sizeOf(bmp);
                }
            }
        }
        synchronized (stringCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = stringCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    stringSize -= sizeOf(bmp);
                }
            }
        }
    }

    /**
     * Clears track-related caches (trackLargeCache, trackCache).
     * Resets trackLargeSize and trackSize to zero.
     */
    public static void clearTrackCaches() {
        synchronized (trackLargeCache) {
            trackLargeCache.clear();
            trackLargeSize = 0;
        }
        synchronized (trackCache) {
            trackCache.clear();
            trackSize = 0;
        }
    }

    /**
     * Purges blank entries from track-related caches (trackLargeCache, trackCache).
     */
    public static void purgeTrackCaches() {
        synchronized (trackLargeCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = trackLargeCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                // Removing the blank marker lets getTrackArtwork and getTrackLargeArtwork call
                // GenreArtCache.loadGenreArt again for that id.
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    trackLargeSize -= sizeOf(bmp);
                }
            }
        }
        synchronized (trackCache) {
            Iterator<Map.Entry<Object, Bitmap>> iter = trackCache.entrySet().iterator();
            while (iter.hasNext()) {
                Bitmap bmp = iter.next().getValue();
                if (bmp == ArtworkHelper2.blankBitmap) {
                    iter.remove();
                    trackSize -= sizeOf(bmp);
                }
            }
        }
    }

    /**
     * Returns a BitmapFactory.Options from the pool, or creates a new one.
     * Callers must return the options to the pool via decodeOptionsPool.release(options)
     * after the decode is complete.
     *
     * @return a BitmapFactory.Options with inTempStorage allocated
     */
    private static BitmapFactory.Options acquireDecodeOptions() {
        // acquire returns null when the pool is empty; a pooled object comes back with whatever
        // fields the last user left set.
        BitmapFactory.Options options = (BitmapFactory.Options) decodeOptionsPool.acquire();
        if (options == null) {
            options = new BitmapFactory.Options();
            // A new Options gets a 64 KiB scratch buffer and RGB_565, so bitmaps decoded with it
            // are counted at 2 bytes per pixel by sizeOf.
            options.inTempStorage = new byte[65536];
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return options;
    }

    /**
     * Checks if total cache size exceeds the maximum and evicts entries
     * from the caches in an order depending on the current tab.
     * Only runs if no other trim is in progress (semaphore guard).
     */
    private static void trimCache() {
        // The counters are read without locks, so this total may mix values from slightly
        // different moments; that only shifts when a trim starts.
        final long totalsize = getTotalSize();
        if (totalsize <= maxSizeBytes) {
            return;
        }
        // tryAcquire never blocks, so a caller whose insert pushed the total over the bound
        // returns at once while another thread's trim is still running.
        if (!trimSemaphore.tryAcquire()) {
            return;
        }
        try {
            // The target is the maximum minus trimThreshold, 85% of the bound. With a 25.6 MiB
            // maximum the target is about 21.76 MiB.
            final long purgeSize = maxSizeBytes - trimThreshold;
            // This holds the total still in use. Each trim step returns the new
            // remaining total, and every following step compares that total with purgeSize.
            long remainingSize = totalsize;
            // The order of the steps below depends on the tab: on the album tab the album maps are
            // evicted last, on the artist and composer tabs the long and string maps are last, and
            // on the genre tab the track maps are last.
            final int currenttabkey = BrowsingActivity.getCurrentContentId();
            if (currenttabkey == R.id.albumtab) {
                // Each step receives the running total and returns it reduced by the bytes it
                // freed; the next step runs only while that total is still above purgeSize.
                remainingSize = trimTrackMaps(remainingSize, purgeSize);
                if (remainingSize > purgeSize) {
                    remainingSize = trimLongAndStringMaps(remainingSize, purgeSize);
                    if (remainingSize > purgeSize) {
                        remainingSize = trimMarkedMaps(remainingSize, purgeSize);
                        if (remainingSize > purgeSize) {
                            remainingSize = trimTrackBitmaps(remainingSize, purgeSize);
                            if (remainingSize > purgeSize) {
                                remainingSize = trimPrimaryMaps(remainingSize, purgeSize);
                                if (remainingSize > purgeSize) {
                                    remainingSize = trimAlbumHolderMap(remainingSize, purgeSize);
                                }
                            }
                        }
                    }
                }
            } else if (currenttabkey == R.id.artisttab
                    || currenttabkey == R.id.composertab) {
                // The artist and composer tabs share one order.
                remainingSize = trimTrackMaps(remainingSize, purgeSize);
                if (remainingSize > purgeSize) {
                    remainingSize = trimPrimaryMaps(remainingSize, purgeSize);
                    if (remainingSize > purgeSize) {
                        remainingSize = trimMarkedMaps(remainingSize, purgeSize);
                        if (remainingSize > purgeSize) {
                            remainingSize = trimTrackBitmaps(remainingSize, purgeSize);
                            if (remainingSize > purgeSize) {
                                remainingSize = trimAlbumHolderMap(remainingSize, purgeSize);
                                if (remainingSize > purgeSize) {
                                    remainingSize = trimLongAndStringMaps(remainingSize, purgeSize);
                                }
                            }
                        }
                    }
                }
            } else if (currenttabkey == R.id.genretab) {
                // The genre tab is the only branch that starts with the long and string maps
                // rather than the track maps.
                remainingSize = trimLongAndStringMaps(remainingSize, purgeSize);
                if (remainingSize > purgeSize) {
                    remainingSize = trimPrimaryMaps(remainingSize, purgeSize);
                    if (remainingSize > purgeSize) {
                        remainingSize = trimMarkedMaps(remainingSize, purgeSize);
                        if (remainingSize > purgeSize) {
                            remainingSize = trimTrackBitmaps(remainingSize, purgeSize);
                            if (remainingSize > purgeSize) {
                                remainingSize = trimAlbumHolderMap(remainingSize, purgeSize);
                                if (remainingSize > purgeSize) {
                                    remainingSize = trimTrackMaps(remainingSize, purgeSize);
                                }
                            }
                        }
                    }
                }
            } else if (currenttabkey == R.id.foldertab) {
                // The folder tab differs from the default only in evicting the marked map before
                // the album holder map.
                remainingSize = trimTrackMaps(remainingSize, purgeSize);
                if (remainingSize > purgeSize) {
                    remainingSize = trimLongAndStringMaps(remainingSize, purgeSize);
                    if (remainingSize > purgeSize) {
                        remainingSize = trimPrimaryMaps(remainingSize, purgeSize);
                        if (remainingSize > purgeSize) {
                            remainingSize = trimMarkedMaps(remainingSize, purgeSize);
                            if (remainingSize > purgeSize) {
                                remainingSize = trimTrackBitmaps(remainingSize, purgeSize);
                                if (remainingSize > purgeSize) {
                                    remainingSize = trimAlbumHolderMap(remainingSize, purgeSize);
                                }
                            }
                        }
                    }
                }
            } else {
                // Default: current tab not in specific list
                remainingSize = trimTrackMaps(remainingSize, purgeSize);
                if (remainingSize > purgeSize) {
                    remainingSize = trimLongAndStringMaps(remainingSize, purgeSize);
                    if (remainingSize > purgeSize) {
                        remainingSize = trimPrimaryMaps(remainingSize, purgeSize);
                        if (remainingSize > purgeSize) {
                            remainingSize = trimAlbumHolderMap(remainingSize, purgeSize);
                            if (remainingSize > purgeSize) {
                                remainingSize = trimMarkedMaps(remainingSize, purgeSize);
                                if (remainingSize > purgeSize) {
                                    remainingSize = trimTrackBitmaps(remainingSize, purgeSize);
                                }
                            }
                        }
                    }
                }
            }
            // If every step ran and the total is still above the target, for example because most
            // bytes sit in entries the steps skip, the problem is only logged and the trim ends
            // without error.
            if (remainingSize > purgeSize) {
                Log.e("ArtworkCache", "Error in purging cache: totalsize="
                        + remainingSize + ",initialSize=" + totalsize
                        + ", purge size=" + purgeSize + ", currenttab="
                        + PlayerProSettings.getTabKey(currenttabkey));
            }
        } finally {
            // The permit is released in finally, so an exception in a trim step cannot leave later
            // trims skipped forever.
            trimSemaphore.release();
        }
    }

    /**
     * Returns the maximum cache size in bytes.
     */
    public static long getMaxSize() {
        return maxSizeBytes;
    }

    /**
     * Returns total cache size across all 11 maps.
     */
    public static long getTotalSize() {
        // Sums the eleven volatile counters without locks; every getter compares this sum with
        // maxSizeBytes through trimCache.
        return largeSize + longSize + stringLargeSize + stringSize + albumSizeBytes
                + albumOptionsSize + albumHolderSize + trackLargeSize + trackSize
                + markedSize + trackBitmapSize;
    }

    /**
     * Trims the primary album caches (albumOptionsCache, then albumCache).
     * Removes non-blank bitmaps until total size is under target.
     */
    private static long trimPrimaryMaps(long totalsize, long targetsize) {
        // The unlocked counter check skips taking the lock when the map holds no counted bytes.
        if (albumOptionsSize > 0) {
            synchronized (albumOptionsCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = albumOptionsCache.entrySet().iterator();
                // Because the maps are access-ordered, the iterator starts at the least recently
                // used entry, so the oldest real bitmaps go first.
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    // Blank and pending markers are kept because they record state and weigh
                    // nothing; a requested marker fails this check and can be removed, freeing
                    // zero bytes.
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        albumOptionsSize -= size;
                        // Only the local running total is lowered here; the caller uses the
                        // returned value rather than re-reading the counters.
                        totalsize -= size;
                    }
                }
            }
        }
        // albumCache is touched only when removing from albumOptionsCache did not reach the
        // target.
        if (totalsize > targetsize && albumSizeBytes > 0) {
            synchronized (albumCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = albumCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        albumSizeBytes -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        return totalsize;
    }

    /**
     * Trims the album holder cache (albumHolderCache).
     * Removes non-blank bitmaps until total size is under target.
     */
    private static long trimAlbumHolderMap(long totalsize, long targetsize) {
        // The holder map is a separate step so that trimCache can place it at a different point in
        // each tab's order from the other album maps.
        if (albumHolderSize > 0) {
            synchronized (albumHolderCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = albumHolderCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        albumHolderSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        return totalsize;
    }

    /**
     * Trims the long and string caches (longCache, largeCache, stringCache, stringLargeCache).
     * Removes non-blank bitmaps until total size is under target.
     */
    private static long trimLongAndStringMaps(long totalsize, long targetsize) {
        // Four maps are tried in order, square by id, large by id, square by name and large by
        // name, with an early return after each once the target is met.
        if (longSize > 0) {
            synchronized (longCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = longCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        longSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        // Returning here avoids taking the next map's lock when no more bytes need freeing.
        if (totalsize <= targetsize) {
            return totalsize;
        }
        if (largeSize > 0) {
            synchronized (largeCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = largeCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        largeSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        if (totalsize <= targetsize) {
            return totalsize;
        }
        if (stringSize > 0) {
            synchronized (stringCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = stringCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        stringSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        if (totalsize <= targetsize) {
            return totalsize;
        }
        if (stringLargeSize > 0) {
            synchronized (stringLargeCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = stringLargeCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        stringLargeSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        return totalsize;
    }

    /**
     * Trims the track caches (trackCache, then trackLargeCache).
     * Removes non-blank bitmaps until total size is under target.
     */
    private static long trimTrackMaps(long totalsize, long targetsize) {
        // The square track map is trimmed before the large track map.
        if (trackSize > 0) {
            synchronized (trackCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = trackCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        trackSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        if (totalsize <= targetsize) {
            return totalsize;
        }
        if (trackLargeSize > 0) {
            synchronized (trackLargeCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = trackLargeCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        trackLargeSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        return totalsize;
    }

    /**
     * Trims the marked cache (markedCache).
     * Removes non-blank bitmaps until total size is under target.
     */
    private static long trimMarkedMaps(long totalsize, long targetsize) {
        // Marked entries whose state is pending or blank survive, so getMarkedArtwork keeps their
        // state across a trim.
        if (markedSize > 0) {
            synchronized (markedCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = markedCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        markedSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        return totalsize;
    }

    /**
     * Trims the track bitmap cache (trackBitmapCache).
     * Removes non-blank bitmaps until total size is under target.
     */
    private static long trimTrackBitmaps(long totalsize, long targetsize) {
        // Entries holding the pending marker put by getTrackBitmap are skipped, so an outstanding
        // key stays recorded.
        if (trackBitmapSize > 0) {
            synchronized (trackBitmapCache) {
                Iterator<Map.Entry<Object, Bitmap>> iter = trackBitmapCache.entrySet().iterator();
                while (totalsize > targetsize && iter.hasNext()) {
                    Bitmap bmp = iter.next().getValue();
                    if (bmp != ArtworkHelper2.blankBitmap && bmp != ArtworkHelper2.pendingBitmap) {
                        iter.remove();
                        long size = sizeOf(bmp);
                        trackBitmapSize -= size;
                        totalsize -= size;
                    }
                }
            }
        }
        return totalsize;
    }

    /**
     * Returns the memory size of a bitmap; marker bitmaps count as zero.
     */
    private static long sizeOf(Bitmap bitmap) {
        // The three markers are shared objects and always count as zero bytes; a null bitmap, as
        // returned by put or remove for an absent key, also counts as zero, so callers can
        // subtract the result without a null check.
        if (bitmap != null && bitmap != ArtworkHelper2.blankBitmap
                && bitmap != ArtworkHelper2.pendingBitmap && bitmap != ArtworkHelper2.requestedBitmap) {
            Bitmap.Config config = bitmap.getConfig();
            // A null config falls back to 4 bytes per pixel. For example a 300 by 300 RGB_565
            // bitmap counts as 180000 bytes, while a 300 by 300 ARGB_8888 bitmap counts as 360000.
            return (config != null ? bytesPerPixel[config.ordinal()] * bitmap.getWidth() : bitmap.getWidth() * 4)
                    * bitmap.getHeight();
        }
        return 0L;
    }

    /**
     * Stores a bitmap under the given name and id, or the blank marker if null.
     *
     * @return the bitmap previously stored under that key
     */
    public static Bitmap putTrackBitmap(String name, long id, Bitmap bitmap) {
        // The key joins the name and id, so "Song" with id 42 becomes "Song^_^42"; a null name is
        // concatenated as the text null. removeTrackBitmap, renameTrackBitmap and getTrackBitmap
        // build the key the same way.
        String key = name + "^_^" + id;
        if (bitmap == null) {
            // Storing the blank marker instead of null means a later getTrackBitmap returns
            // missingResult rather than marking the key as pending again.
            bitmap = ArtworkHelper2.blankBitmap;
        }
        Bitmap previous;
        synchronized (trackBitmapCache) {
            previous = (Bitmap) trackBitmapCache.put(key, bitmap);
            // The counter moves by the difference: replacing a 100000-byte bitmap with a
            // 40000-byte one lowers it by 60000, and replacing a marker adds the full new size.
            trackBitmapSize = trackBitmapSize - sizeOf(previous) + sizeOf(bitmap);
        }
        // trimCache runs after the map lock is released, so no lock is held while trimming takes
        // the locks of other maps.
        trimCache();
        return previous;
    }

    /**
     * Returns the square artwork for an id. Any stored entry, including the blank marker from an
     * earlier failed load, is returned without loading, so a missing image is retried only after
     * the entry is purged or removed.
     */
    public static ArtworkResult getLongArtwork(Context context, long id, String path, int width, int height) {
        Bitmap bitmap;
        synchronized (longCache) {
            // get is locked because in an access-ordered map it moves the entry to the end, which
            // is a structural change.
            bitmap = (Bitmap) longCache.get(id);
        }
        if (bitmap != null) {
            return toArtworkResult(context, bitmap);
        }
        BitmapFactory.Options options = acquireDecodeOptions();
        // Loading runs outside the lock, so other threads can use the map meanwhile; two threads
        // missing the same id may both load it, and the later put wins with the counter corrected
        // through the previous value.
        Bitmap loaded = ArtworkHelper.loadArtworkScaled(Long.valueOf(id), path, ImageSize.SQUARE, width, height,
                options);
        // The options go back to the pool right after decoding; the loaded bitmap does not use
        // them afterward.
        decodeOptionsPool.release(options);
        synchronized (longCache) {
            if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                Bitmap previous = (Bitmap) longCache.put(id, loaded);
                longSize = longSize - sizeOf(previous) + sizeOf(loaded);
            } else {
                // A failed load is stored as the blank marker and subtracts whatever bitmap it
                // replaced, adding nothing.
                Bitmap previous = (Bitmap) longCache.put(id, ArtworkHelper2.blankBitmap);
                longSize -= sizeOf(previous);
            }
        }
        trimCache();
        return toArtworkResult(context, loaded);
    }

    /**
     * Markers map to the shared constants: null to emptyResult, pending to placeholderResult,
     * requested to errorResult and blank to missingResult. Only a real bitmap gets a new drawable,
     * centered in its bounds.
     */
    private static ArtworkResult toArtworkResult(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return emptyResult;
        }
        if (bitmap == ArtworkHelper2.pendingBitmap) {
            return placeholderResult;
        }
        if (bitmap == ArtworkHelper2.requestedBitmap) {
            return errorResult;
        }
        if (bitmap == ArtworkHelper2.blankBitmap) {
            return missingResult;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setGravity(Gravity.CENTER);
        return new ArtworkResult(drawable, false, false, false);
    }

    /**
     * Returns the cached album artwork, reloading it when missing or when neither
     * dimension matches the requested size.
     */
    public static ArtworkResult getAlbumArtwork(Context context, Long id, int width, int height) {
        Bitmap bitmap;
        synchronized (albumCache) {
            bitmap = (Bitmap) albumCache.get(id);
        }
        // A reload happens when nothing is cached or when both dimensions differ. A cached 200 by
        // 200 bitmap is reused for a 200 by 300 request because the width matches, but a 300 by
        // 300 request reloads it. A blank marker is never reloaded here.
        if (bitmap != ArtworkHelper2.blankBitmap
                && (bitmap == null || bitmap.getWidth() != width && bitmap.getHeight() != height)) {
            BitmapFactory.Options options = acquireDecodeOptions();
            // The reload result replaces the cached entry, so after a size change the map holds
            // the bitmap for the latest requested size.
            Bitmap loaded = AlbumArtHelper.getAlbumArtWithOptions(context, id, width, height, options);
            decodeOptionsPool.release(options);
            synchronized (albumCache) {
                if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                    Bitmap previous = (Bitmap) albumCache.put(id, loaded);
                    albumSizeBytes = albumSizeBytes - sizeOf(previous) + sizeOf(loaded);
                } else {
                    Bitmap previous = (Bitmap) albumCache.put(id, ArtworkHelper2.blankBitmap);
                    albumSizeBytes -= sizeOf(previous);
                }
            }
            trimCache();
            return toArtworkResult(context, loaded);
        }
        // The cached entry is returned as is, which may be a bitmap of a different size if one
        // dimension matched.
        return toArtworkResult(context, bitmap);
    }

    /**
     * Uses the caller's options and does not release them, because getAlbumArtworkWithPath may
     * already have used the same options for findAlbumArt and releases them itself.
     */
    private static ArtworkResult loadAlbumOptionsArtwork(Context context, Long id, int width, int height,
            BitmapFactory.Options options) {
        Bitmap bitmap;
        synchronized (albumOptionsCache) {
            bitmap = (Bitmap) albumOptionsCache.get(id);
        }
        // Unlike getAlbumArtwork, any stored entry is returned without comparing its size with the
        // request.
        if (bitmap != null) {
            return toArtworkResult(context, bitmap);
        }
        Bitmap loaded = AlbumArtHelper.getAlbumArtWithOptions(context, id, width, height, options);
        synchronized (albumOptionsCache) {
            if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                Bitmap previous = (Bitmap) albumOptionsCache.put(id, loaded);
                albumOptionsSize = albumOptionsSize - sizeOf(previous) + sizeOf(loaded);
            } else {
                Bitmap previous = (Bitmap) albumOptionsCache.put(id, ArtworkHelper2.blankBitmap);
                albumOptionsSize -= sizeOf(previous);
            }
        }
        trimCache();
        return toArtworkResult(context, loaded);
    }

    /**
     * Returns the marked artwork. An unknown id is marked as pending; the artwork is
     * only loaded when the entry was requested and load is true.
     */
    public static ArtworkResult getMarkedArtwork(Context context, Long id, int width, int height, boolean load) {
        // State machine for markedCache. An unknown id is recorded as pending (pendingBitmap), and
        // this call returns emptyResult. Any state other than requested is returned as it is. A
        // requested entry is loaded only when load is true, otherwise errorResult is returned.
        synchronized (markedCache) {
            // Reading the state and putting the pending marker happen under one lock, so two
            // callers asking for the same new id cannot both record it.
            Bitmap bitmap = (Bitmap) markedCache.get(id);
            if (bitmap != ArtworkHelper2.requestedBitmap) {
                if (bitmap == null) {
                    markedCache.put(id, ArtworkHelper2.pendingBitmap);
                }
                // For a new id bitmap is still null here, so the call returns emptyResult; later
                // calls see the pending marker and get placeholderResult until markArtwork changes
                // the state.
                return toRoundedArtworkResult(context, bitmap);
            }
            if (!load) {
                // A requested entry with load false gives errorResult, so the caller sees the
                // requested state without any loading being started.
                return toRoundedArtworkResult(context, bitmap);
            }
        }
        BitmapFactory.Options options = acquireDecodeOptions();
        // The lock is dropped before loading a MINI_KIND video thumbnail, so the slow decode does
        // not block other marked-map lookups; two threads with load true may both load.
        Bitmap loaded = ArtworkHelper2.getScaledThumbnail(context, id, MediaStore.Video.Thumbnails.MINI_KIND, width, height, options);
        decodeOptionsPool.release(options);
        synchronized (markedCache) {
            // Only null counts as a failed load here; the result is stored and counted as
            // returned.
            if (loaded != null) {
                Bitmap previous = (Bitmap) markedCache.put(id, loaded);
                markedSize = markedSize - sizeOf(previous) + sizeOf(loaded);
            } else {
                Bitmap previous = (Bitmap) markedCache.put(id, ArtworkHelper2.blankBitmap);
                markedSize -= sizeOf(previous);
            }
        }
        trimCache();
        return toRoundedArtworkResult(context, loaded);
    }

    /**
     * Same flow as getLongArtwork, with GenreArtCache loading from the path while the cache is
     * keyed only by the id.
     */
    public static ArtworkResult getTrackArtwork(Context context, Long id, String path, int width, int height) {
        Bitmap bitmap;
        synchronized (trackCache) {
            bitmap = (Bitmap) trackCache.get(id);
        }
        if (bitmap != null) {
            return toArtworkResult(context, bitmap);
        }
        BitmapFactory.Options options = acquireDecodeOptions();
        Bitmap loaded = GenreArtCache.loadGenreArt(path, width, height, options);
        decodeOptionsPool.release(options);
        synchronized (trackCache) {
            if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                Bitmap previous = (Bitmap) trackCache.put(id, loaded);
                trackSize = trackSize - sizeOf(previous) + sizeOf(loaded);
            } else {
                Bitmap previous = (Bitmap) trackCache.put(id, ArtworkHelper2.blankBitmap);
                trackSize -= sizeOf(previous);
            }
        }
        trimCache();
        return toArtworkResult(context, loaded);
    }

    public static ArtworkResult getStringArtwork(Context context, String name, int width, int height) {
        Bitmap bitmap;
        // A null name skips both lookup and storage, so every call with a null name loads again
        // and nothing is cached for it.
        if (name != null) {
            synchronized (stringCache) {
                bitmap = (Bitmap) stringCache.get(name);
            }
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            return toArtworkResult(context, bitmap);
        }
        BitmapFactory.Options options = acquireDecodeOptions();
        // A null id makes ArtworkHelper look up the square artwork by name alone.
        Bitmap loaded = ArtworkHelper.loadArtworkScaled(null, name, ImageSize.SQUARE, width, height, options);
        decodeOptionsPool.release(options);
        if (name != null) {
            synchronized (stringCache) {
                if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                    Bitmap previous = (Bitmap) stringCache.put(name, loaded);
                    stringSize = stringSize - sizeOf(previous) + sizeOf(loaded);
                } else {
                    Bitmap previous = (Bitmap) stringCache.put(name, ArtworkHelper2.blankBitmap);
                    stringSize -= sizeOf(previous);
                }
            }
        }
        // trimCache runs even when nothing was stored, which only re-checks the total.
        trimCache();
        return toArtworkResult(context, loaded);
    }

    /**
     * Returns the bitmap stored under the given name and id; an unknown key is marked as pending.
     */
    public static ArtworkResult getTrackBitmap(Context context, String name, long id) {
        // Never loads anything: a missing key is recorded as pending (zero bytes) and the call
        // returns emptyResult, and the bitmap arrives later through putTrackBitmap.
        String key = name + "^_^" + id;
        Bitmap bitmap;
        synchronized (trackBitmapCache) {
            bitmap = (Bitmap) trackBitmapCache.get(key);
            if (bitmap == null) {
                trackBitmapCache.put(key, ArtworkHelper2.pendingBitmap);
            }
        }
        // The result is built after the lock is released; the bitmap object read under the lock is
        // what is converted.
        return toRoundedArtworkResult(context, bitmap);
    }

    public static ArtworkResult getAlbumArtworkWithPath(Context context, String path, Long id, int width,
            int height) {
        // One pooled Options serves both lookups below and is released after whichever path ran.
        BitmapFactory.Options options = acquireDecodeOptions();
        // A bitmap found here is returned directly and is not stored in any map; only the fallback
        // fills albumOptionsCache.
        Bitmap bitmap = AlbumArtHelper.findAlbumArt(context, path, id, width, height, true, options);
        ArtworkResult result = bitmap != null ? toArtworkResult(context, bitmap)
                : loadAlbumOptionsArtwork(context, id, width, height, options);
        decodeOptionsPool.release(options);
        return result;
    }

    /**
     * Removes the id from all three album maps, each under its own lock; an absent id or a marker
     * subtracts zero.
     */
    public static void removeAlbumArtwork(Long id) {
        synchronized (albumCache) {
            Bitmap bitmap = (Bitmap) albumCache.remove(id);
            albumSizeBytes -= sizeOf(bitmap);
        }
        synchronized (albumOptionsCache) {
            Bitmap bitmap = (Bitmap) albumOptionsCache.remove(id);
            albumOptionsSize -= sizeOf(bitmap);
        }
        synchronized (albumHolderCache) {
            Bitmap bitmap = (Bitmap) albumHolderCache.remove(id);
            albumHolderSize -= sizeOf(bitmap);
        }
    }

    /**
     * Marks the entry as requested for loading, or as missing.
     */
    public static void markArtwork(Long id, boolean requested) {
        // Replacing a loaded bitmap with a marker subtracts its bytes, since markers weigh
        // nothing.
        synchronized (markedCache) {
            if (requested) {
                // A requested entry is loaded by the next getMarkedArtwork call with load true.
                Bitmap bitmap = (Bitmap) markedCache.put(id, ArtworkHelper2.requestedBitmap);
                markedSize -= sizeOf(bitmap);
            } else {
                // The blank marker makes getMarkedArtwork return missingResult for this id, and
                // trims keep it.
                Bitmap bitmap = (Bitmap) markedCache.put(id, ArtworkHelper2.blankBitmap);
                markedSize -= sizeOf(bitmap);
            }
        }
    }

    public static void removeTrackBitmap(String name, long id) {
        String key = name + "^_^" + id;
        synchronized (trackBitmapCache) {
            Bitmap bitmap = (Bitmap) trackBitmapCache.remove(key);
            // Subtracts the removed bitmap's bytes; an absent key returns null, which sizeOf
            // counts as zero.
            trackBitmapSize -= sizeOf(bitmap);
        }
    }

    public static void renameTrackBitmap(String oldName, String newName, long id) {
        String oldKey = oldName + "^_^" + id;
        String newKey = newName + "^_^" + id;
        synchronized (trackBitmapCache) {
            Bitmap bitmap = (Bitmap) trackBitmapCache.remove(oldKey);
            // The moved bitmap's bytes were already counted and stay counted under its new key, so
            // only the bytes of any entry displaced at the new key are subtracted.
            Bitmap previous = (Bitmap) trackBitmapCache.put(newKey, bitmap);
            trackBitmapSize -= sizeOf(previous);
        }
    }

    /**
     * Passes a null path, leaving AlbumArtHelper.deleteAlbumArt to work from the id.
     */
    public static boolean deleteAlbumArtwork(Context context, Long id) {
        return deleteAlbumArtworkForPath(context, id, null);
    }

    public static boolean deleteAlbumArtworkForPath(Context context, Long id, String path) {
        // The cache entries are dropped before the stored artwork is deleted, and this happens
        // even when the delete then fails; the result of deleteAlbumArt is returned.
        removeAlbumArtwork(id);
        return AlbumArtHelper.deleteAlbumArt(context, path, id);
    }

    public static boolean deleteLongArtwork(Long id, String path) {
        removeLongArtwork(id);
        return ArtworkHelper.deleteArtwork(id, path);
    }

    public static boolean deleteStringArtwork(String name) {
        removeStringArtwork(name);
        // The cast selects the deleteArtwork overload that takes a Long id, with the name passed
        // as the second argument.
        return ArtworkHelper.deleteArtwork((Long) null, name);
    }

    /**
     * Same marker mapping as toArtworkResult, but the holder keeps the raw bitmap instead of
     * wrapping it in a drawable.
     */
    private static AlbumArtResult toAlbumArtResult(Bitmap bitmap) {
        if (bitmap == null) {
            return emptyHolder;
        }
        if (bitmap == ArtworkHelper2.pendingBitmap) {
            return loadingHolder;
        }
        if (bitmap == ArtworkHelper2.requestedBitmap) {
            return errorHolder;
        }
        if (bitmap == ArtworkHelper2.blankBitmap) {
            return missingHolder;
        }
        return new AlbumArtResult(bitmap, false, false, false);
    }

    public static ArtworkResult getLargeArtwork(Context context, long id, String path, int width, int height) {
        Bitmap bitmap;
        synchronized (largeCache) {
            bitmap = (Bitmap) largeCache.get(id);
        }
        // Same size rule as getAlbumArtwork: a cached large bitmap is reloaded only when it is
        // absent or when neither its width nor its height matches the request.
        if (bitmap != ArtworkHelper2.blankBitmap
                && (bitmap == null || bitmap.getWidth() != width && bitmap.getHeight() != height)) {
            BitmapFactory.Options options = acquireDecodeOptions();
            // ImageSize.LARGE selects the large variant, kept apart from the square one in
            // longCache under the same id.
            Bitmap loaded = ArtworkHelper.loadArtworkScaled(Long.valueOf(id), path, ImageSize.LARGE, width, height,
                    options);
            decodeOptionsPool.release(options);
            synchronized (largeCache) {
                if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                    Bitmap previous = (Bitmap) largeCache.put(id, loaded);
                    largeSize = largeSize - sizeOf(previous) + sizeOf(loaded);
                } else {
                    Bitmap previous = (Bitmap) largeCache.put(id, ArtworkHelper2.blankBitmap);
                    largeSize -= sizeOf(previous);
                }
            }
            trimCache();
            return toArtworkResult(context, loaded);
        }
        return toArtworkResult(context, bitmap);
    }

    /**
     * Same marker mapping as toArtworkResult; a real bitmap is wrapped in an anti-aliased drawable
     * with a 10 pixel corner radius. getMarkedArtwork and getTrackBitmap use this form.
     */
    private static ArtworkResult toRoundedArtworkResult(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return emptyResult;
        }
        if (bitmap == ArtworkHelper2.pendingBitmap) {
            return placeholderResult;
        }
        if (bitmap == ArtworkHelper2.requestedBitmap) {
            return errorResult;
        }
        if (bitmap == ArtworkHelper2.blankBitmap) {
            return missingResult;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setCornerRadius(10.0F);
        return new ArtworkResult(drawable, false, false, false);
    }

    public static ArtworkResult getAlbumOptionsArtwork(Context context, Long id, int width, int height) {
        // Acquire and release bracket the shared loader, which itself never releases the options
        // it is given.
        BitmapFactory.Options options = acquireDecodeOptions();
        ArtworkResult result = loadAlbumOptionsArtwork(context, id, width, height, options);
        decodeOptionsPool.release(options);
        return result;
    }

    public static ArtworkResult getTrackLargeArtwork(Context context, Long id, String path, int width,
            int height) {
        Bitmap bitmap;
        synchronized (trackLargeCache) {
            bitmap = (Bitmap) trackLargeCache.get(id);
        }
        // Same size rule as getLargeArtwork; the blank marker is returned without reloading.
        if (bitmap != ArtworkHelper2.blankBitmap
                && (bitmap == null || bitmap.getWidth() != width && bitmap.getHeight() != height)) {
            BitmapFactory.Options options = acquireDecodeOptions();
            // The artwork is loaded from the path while the cache key is the id, so one id always
            // maps to the path first used for it, until the entry is replaced.
            Bitmap loaded = GenreArtCache.loadGenreArt(path, width, height, options);
            decodeOptionsPool.release(options);
            synchronized (trackLargeCache) {
                if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                    Bitmap previous = (Bitmap) trackLargeCache.put(id, loaded);
                    trackLargeSize = trackLargeSize - sizeOf(previous) + sizeOf(loaded);
                } else {
                    Bitmap previous = (Bitmap) trackLargeCache.put(id, ArtworkHelper2.blankBitmap);
                    trackLargeSize -= sizeOf(previous);
                }
            }
            trimCache();
            return toArtworkResult(context, loaded);
        }
        return toArtworkResult(context, bitmap);
    }

    public static ArtworkResult getStringLargeArtwork(Context context, String name, int width, int height) {
        Bitmap bitmap;
        if (name != null) {
            synchronized (stringLargeCache) {
                bitmap = (Bitmap) stringLargeCache.get(name);
            }
        } else {
            bitmap = null;
        }
        // With a null name bitmap is null, so this branch always loads, and the result is returned
        // without being stored.
        if (bitmap != ArtworkHelper2.blankBitmap
                && (bitmap == null || bitmap.getWidth() != width && bitmap.getHeight() != height)) {
            BitmapFactory.Options options = acquireDecodeOptions();
            // Unlike getStringArtwork this uses loadArtworkByName with the large size.
            Bitmap loaded = ArtworkHelper.loadArtworkByName(name, ImageSize.LARGE, width, height, options);
            decodeOptionsPool.release(options);
            if (name != null) {
                synchronized (stringLargeCache) {
                    if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                        Bitmap previous = (Bitmap) stringLargeCache.put(name, loaded);
                        stringLargeSize = stringLargeSize - sizeOf(previous) + sizeOf(loaded);
                    } else {
                        Bitmap previous = (Bitmap) stringLargeCache.put(name, ArtworkHelper2.blankBitmap);
                        stringLargeSize -= sizeOf(previous);
                    }
                }
            }
            trimCache();
            return toArtworkResult(context, loaded);
        }
        return toArtworkResult(context, bitmap);
    }

    /**
     * Clears every cache and resets all size counters to zero.
     */
    public static void clearAll() {
        // Maps are cleared one after another, each under its own lock, so getTotalSize called
        // during the clear may see some counters already zeroed and others not.
        synchronized (albumCache) {
            albumCache.clear();
            albumSizeBytes = 0;
        }
        synchronized (albumOptionsCache) {
            albumOptionsCache.clear();
            albumOptionsSize = 0;
        }
        synchronized (albumHolderCache) {
            albumHolderCache.clear();
            albumHolderSize = 0;
        }
        synchronized (largeCache) {
            largeCache.clear();
            largeSize = 0;
        }
        synchronized (longCache) {
            longCache.clear();
            longSize = 0;
        }
        synchronized (stringLargeCache) {
            stringLargeCache.clear();
            stringLargeSize = 0;
        }
        synchronized (stringCache) {
            stringCache.clear();
            stringSize = 0;
        }
        synchronized (trackLargeCache) {
            trackLargeCache.clear();
            trackLargeSize = 0;
        }
        synchronized (trackCache) {
            trackCache.clear();
            trackSize = 0;
        }
        synchronized (markedCache) {
            markedCache.clear();
            markedSize = 0;
        }
        synchronized (trackBitmapCache) {
            trackBitmapCache.clear();
            trackBitmapSize = 0;
        }
    }

    public static void removeLongArtwork(Long id) {
        synchronized (largeCache) {
            // Removes the id from both the large and the square map; the two removals are not
            // atomic with each other.
            Bitmap bitmap = (Bitmap) largeCache.remove(id);
            largeSize -= sizeOf(bitmap);
        }
        synchronized (longCache) {
            Bitmap bitmap = (Bitmap) longCache.remove(id);
            longSize -= sizeOf(bitmap);
        }
    }

    public static void removeStringArtwork(String name) {
        synchronized (stringLargeCache) {
            // A null name is passed to remove as is; entries are never stored under a null name,
            // so nothing is found and zero is subtracted.
            Bitmap bitmap = (Bitmap) stringLargeCache.remove(name);
            stringLargeSize -= sizeOf(bitmap);
        }
        synchronized (stringCache) {
            Bitmap bitmap = (Bitmap) stringCache.remove(name);
            stringSize -= sizeOf(bitmap);
        }
    }

    public static boolean deleteTrackArtwork(Long id, String path) {
        removeTrackArtwork(id);
        // The cache entries for the id are dropped first; the returned value is that of
        // GenreArtCache.deleteGenreArt for the path.
        return GenreArtCache.deleteGenreArt(path);
    }

    /**
     * Same flow as getLongArtwork on albumHolderCache, but the result is an AlbumArtResult holding
     * the bitmap itself; any stored entry is returned without a size check.
     */
    public static AlbumArtResult getAlbumHolder(Context context, Long id, int width, int height) {
        Bitmap bitmap;
        synchronized (albumHolderCache) {
            bitmap = (Bitmap) albumHolderCache.get(id);
        }
        if (bitmap != null) {
            return toAlbumArtResult(bitmap);
        }
        BitmapFactory.Options options = acquireDecodeOptions();
        // The same AlbumArtHelper call as getAlbumArtwork, stored in a separate map with its own
        // counter.
        Bitmap loaded = AlbumArtHelper.getAlbumArtWithOptions(context, id, width, height, options);
        decodeOptionsPool.release(options);
        synchronized (albumHolderCache) {
            if (loaded != null && loaded != ArtworkHelper2.blankBitmap) {
                Bitmap previous = (Bitmap) albumHolderCache.put(id, loaded);
                albumHolderSize = albumHolderSize - sizeOf(previous) + sizeOf(loaded);
            } else {
                Bitmap previous = (Bitmap) albumHolderCache.put(id, ArtworkHelper2.blankBitmap);
                albumHolderSize -= sizeOf(previous);
            }
        }
        trimCache();
        return toAlbumArtResult(loaded);
    }

    public static void clearTrackBitmaps() {
        // Only the track bitmap map is cleared; the other maps and counters stay as they are.
        synchronized (trackBitmapCache) {
            trackBitmapCache.clear();
            trackBitmapSize = 0;
        }
    }

    public static void removeTrackArtwork(Long id) {
        // The square track map is handled before the large one, matching the order in
        // trimTrackMaps.
        synchronized (trackCache) {
            Bitmap bitmap = (Bitmap) trackCache.remove(id);
            trackSize -= sizeOf(bitmap);
        }
        synchronized (trackLargeCache) {
            Bitmap bitmap = (Bitmap) trackLargeCache.remove(id);
            trackLargeSize -= sizeOf(bitmap);
        }
    }

    public static long getAlbumCacheCount() {
        // Counts include marker entries, which hold no bytes, so a map can report entries while
        // its byte size is zero.
        synchronized (albumCache) {
            return albumCache.size();
        }
    }

    public static long getAlbumOptionsCacheCount() {
        synchronized (albumOptionsCache) {
            return albumOptionsCache.size();
        }
    }

    public static long getAlbumHolderCacheCount() {
        synchronized (albumHolderCache) {
            return albumHolderCache.size();
        }
    }

    public static long getLargeCacheCount() {
        synchronized (largeCache) {
            return largeCache.size();
        }
    }

    public static long getStringLargeCacheCount() {
        synchronized (stringLargeCache) {
            return stringLargeCache.size();
        }
    }

    public static long getLongCacheCount() {
        synchronized (longCache) {
            return longCache.size();
        }
    }

    public static long getStringCacheCount() {
        synchronized (stringCache) {
            return stringCache.size();
        }
    }

    public static long getTrackLargeCacheCount() {
        synchronized (trackLargeCache) {
            return trackLargeCache.size();
        }
    }

    public static long getTrackCacheCount() {
        synchronized (trackCache) {
            return trackCache.size();
        }
    }

    public static long getMarkedCacheCount() {
        synchronized (markedCache) {
            return markedCache.size();
        }
    }

    public static long getTrackBitmapCacheCount() {
        synchronized (trackBitmapCache) {
            return trackBitmapCache.size();
        }
    }

    /**
     * Byte getters read the volatile counters without locks and may trail a put that is still in
     * progress.
     */
    public static long getAlbumCacheSize() {
        return albumSizeBytes;
    }

    public static long getAlbumOptionsCacheSize() {
        return albumOptionsSize;
    }

    public static long getAlbumHolderCacheSize() {
        return albumHolderSize;
    }

    public static long getLargeCacheSize() {
        return largeSize;
    }

    public static long getLongCacheSize() {
        return longSize;
    }

    public static long getStringLargeCacheSize() {
        return stringLargeSize;
    }

    public static long getStringCacheSize() {
        return stringSize;
    }

    public static long getTrackLargeCacheSize() {
        return trackLargeSize;
    }

    public static long getTrackCacheSize() {
        return trackSize;
    }

    public static long getMarkedCacheSize() {
        return markedSize;
    }

    public static long getTrackBitmapCacheSize() {
        return trackBitmapSize;
    }
}
