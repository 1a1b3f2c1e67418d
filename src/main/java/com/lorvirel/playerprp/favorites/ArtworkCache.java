/*
 * Keeps the ordered list of favorites and a shared, size-bounded cache of their thumbnails keyed
 * by favorite id. The list is stored in PlayerProSettings as one "~"-joined string. getInstance
 * builds the single instance, whose constructor parses that string into entries, and each method
 * that changes the list then rewrites the whole string through saveEntries. loadBitmap and
 * getCachedBitmap are static and touch only the thumbnail cache. updateEntry, evictArtwork,
 * removeAlbumEntry, removeNamedEntry and removePlaylistEntry drop cached thumbnails so the next
 * loadBitmap rebuilds them. The instance methods synchronize on the instance; the static thumbnail
 * methods do not.
 */
package com.lorvirel.playerprp.favorites;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.support.v4.util.Pools;
import android.text.TextUtils;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.GenreArtCache;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.util.ArrayList;
import java.util.List;

public final class ArtworkCache {
    private static ArtworkCache instance;

    /**
     * Shared by every caller and counted in bytes (see BitmapSizeCache). For example, a 200x200
     * RGB_565 thumbnail takes 80000 bytes, so about six fit at once before the least recently used
     * one is dropped.
     */
    private static final LruCache bitmapCache = new BitmapSizeCache();
    /**
     * Recycles up to five decode option objects, each with its own 64 KiB scratch buffer, so
     * repeated builds don't reallocate them. acquire returns null when the pool is empty.
     */
    private static final Pools.SimplePool optionsPool = new Pools.SimplePool(5);

    private final PlayerProSettings settings;
    /**
     * Next favorite id to hand out. After loading it is one above the largest stored id, so new
     * ids don't reuse loaded ones.
     */
    private int nextId;
    /**
     * FavoriteItem objects in display order; saveEntries writes them in this same order.
     */
    private final List entries;

    /**
     * Private so only getInstance creates it; the list must exist before loadEntries fills it.
     */
    private ArtworkCache(final PlayerProSettings settings) {
        this.settings = settings;
        entries = new ArrayList();
        loadEntries(settings.getFavList());
    }

    /**
     * Builds the thumbnail for a favorite on first request, using the favorite's type. It falls
     * back to ArtworkHelper2.blankBitmap, so a non-null result is stored even when no art
     * exists.
     */
    public static Bitmap loadBitmap(final Context context, final FavoriteItem item) {
        // Boxed as Integer; the other methods pass int ids that box to equal keys, so they hit the
        // same cache entries.
        final Integer id = item.getFavoriteId();
        Bitmap art = (Bitmap) bitmapCache.get(id);
        // Only a miss does the work below. A hit returns at once, even a stored blank placeholder,
        // so items without art are not queried again until evicted.
        if (art == null) {
            // Reuses pooled options when there are any; a new one decodes as RGB_565 at two bytes
            // per pixel, half of ARGB_8888.
            BitmapFactory.Options opts = (BitmapFactory.Options) optionsPool.acquire();
            if (opts == null) {
                opts = new BitmapFactory.Options();
                opts.inTempStorage = new byte[65536];
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            final int maxSize = context.getResources().getDimensionPixelSize(
                    R.dimen.default_thumb_dimen);
            // The labeled block lets a null query result or an unknown type leave with break
            // cursor, which skips cursor.close(); a plain break only leaves the switch and still
            // reaches the close.
            Cursor cursor;
            cursor:
            {
                switch (item.getType()) {
                    // Type -8 reads the first row's composer and looks up artwork by that name
                    // with no id, trying SQUARE and then LARGE; unknown names are skipped.
                    case -8:
                        cursor = item.queryWithFilters(context, null, null, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        if (cursor.moveToFirst()) {
                            String composer = cursor.getString(cursor
                                    .getColumnIndexOrThrow("composer"));
                            if (!MusicUtils.isUnknown(composer)) {
                                art = ArtworkHelper.loadArtworkScaled(null, composer, ImageSize.SQUARE,
                                        maxSize, maxSize, opts);
                                if (art == null) {
                                    art = ArtworkHelper.loadArtworkScaled(null, composer, ImageSize.LARGE,
                                            maxSize, maxSize, opts);
                                }
                            }
                        }
                        break;
                    // Types -7 and -5 pass the whole cursor to createMosaic instead of reading
                    // only the first row.
                    case -7:
                        cursor = item.queryWithFilters(context, null, null, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        art = MusicUtils.createMosaic(context, cursor, maxSize, opts);
                        break;
                    // Type -6 takes the first row's _id and asks ArtworkHelper2 for a scaled
                    // thumbnail of that id.
                    case -6:
                        cursor = item.queryWithFilters(context, null, null, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        if (cursor.moveToFirst()) {
                            final Long playlistId = Long.valueOf(cursor.getLong(cursor
                                    .getColumnIndexOrThrow("_id")));
                            art = ArtworkHelper2.getScaledThumbnail(context, playlistId, 3, maxSize,
                                    maxSize, opts);
                        }
                        break;
                    case -5:
                        cursor = item.queryWithFilters(context, null, null, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        art = MusicUtils.createMosaic(context, cursor, maxSize, opts);
                        break;
                    // Types -4 and -1 both read album_id from the first row and load that album's
                    // art.
                    case -4:
                        cursor = item.queryWithFilters(context, null, null, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        if (cursor.moveToFirst()) {
                            Long albumId = Long.valueOf(cursor.getLong(cursor
                                    .getColumnIndexOrThrow("album_id")));
                            art = AlbumArtHelper
                                    .getAlbumArtWithOptions(context, albumId, maxSize, maxSize, opts);
                        }
                        break;
                    // Type -3 is the only case that uses queryItems; the first row's name column
                    // selects the genre art.
                    case -3:
                        cursor = item.queryItems(context, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        if (cursor.moveToFirst()) {
                            final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                            art = GenreArtCache.loadGenreArt(name, maxSize, maxSize, opts);
                        }
                        break;
                    // Type -2 passes both artist_id and the artist name, again trying SQUARE
                    // before LARGE.
                    case -2:
                        cursor = item.queryWithFilters(context, null, null, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        if (cursor.moveToFirst()) {
                            String name = cursor.getString(cursor
                                    .getColumnIndexOrThrow("artist"));
                            if (!MusicUtils.isUnknown(name)) {
                                final Long artistId = cursor.getLong(cursor
                                        .getColumnIndexOrThrow("artist_id"));
                                art = ArtworkHelper.loadArtworkScaled(artistId, name, ImageSize.SQUARE,
                                        maxSize, maxSize, opts);
                                if (art == null) {
                                    art = ArtworkHelper.loadArtworkScaled(artistId, name, ImageSize.LARGE,
                                            maxSize, maxSize, opts);
                                }
                            }
                        }
                        break;
                    case -1:
                        cursor = item.queryWithFilters(context, null, null, null);
                        if (cursor == null) {
                            break cursor;
                        }
                        if (cursor.moveToFirst()) {
                            final Long albumId = Long.valueOf(cursor.getLong(cursor
                                    .getColumnIndexOrThrow("album_id")));
                            art = AlbumArtHelper
                                    .getAlbumArtWithOptions(context, albumId, maxSize, maxSize, opts);
                        }
                        break;
                    // Unknown types open no cursor and fall through to the blank placeholder.
                    default:
                        break cursor;
                }
                cursor.close();
            }
            // LruCache.put rejects null values, so the placeholder also keeps the put below from
            // throwing.
            if (art == null) {
                art = ArtworkHelper2.blankBitmap;
            }
            // Returned to the pool only after every decode that used it has finished.
            optionsPool.release(opts);
            bitmapCache.put(id, art);
        }
        return art;
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls don't build two. It
     * uses the application context so the singleton doesn't hold on to the caller's context.
     */
    public synchronized static ArtworkCache getInstance(final Context context) {
        if (instance == null) {
            PlayerProSettings settings = PlayerProSettings.forContext(
                    context.getApplicationContext(), true);
            instance = new ArtworkCache(settings);
        }
        return instance;
    }

    /**
     * Splits on "~" and parses each piece; a piece that parse returns null for is dropped. For
     * example, "A~B" with ids 3 and 7 gives two entries and nextId 8. A null string returns early
     * and leaves nextId at 0.
     */
    private void loadEntries(final String favorites) {
        if (favorites == null) {
            return;
        }
        int end, start = 0;
        while ((end = favorites.indexOf("~", start)) != -1) {
            final String substr = favorites.substring(start, end);
            final FavoriteItem fi = FavoriteItem.parse(substr);
            if (fi != null) {
                nextId = Math.max(nextId, fi.getFavoriteId());
                entries.add(fi);
            }
            start = end + 1;
        }
        // The piece after the last separator, or the whole string when there is none, is parsed
        // here, since the loop only handles pieces that end in "~".
        final FavoriteItem fi = FavoriteItem.parse(favorites.substring(start));
        if (fi != null) {
            nextId = Math.max(nextId, fi.getFavoriteId());
            entries.add(fi);
        }
        nextId++;
    }

    /**
     * Lookup only: it returns null if the thumbnail was never built or has been evicted, and never
     * loads one.
     */
    public static Bitmap getCachedBitmap(final FavoriteItem item) {
        return (Bitmap) bitmapCache.get(item.getFavoriteId());
    }

    /**
     * Rewrites the whole list in its current order, so swapEntries also changes the stored order.
     */
    private void saveEntries() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            final FavoriteItem fi = (FavoriteItem) entries.get(i);
            sb.append(fi.serialize());
            sb.append("~");
        }
        // Drops the trailing separator, so entries A and B give "A~B". An empty list is stored as
        // null, which loadEntries reads as no favorites.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            final String favList = sb.toString();
            settings.setFavList(favList);
        } else {
            settings.setFavList(null);
        }
    }

    public synchronized int getCount() {
        return entries.size();
    }

    /**
     * Linear scan by favorite id; returns null when the id is absent.
     */
    public synchronized FavoriteItem findEntryById(final int id) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            final FavoriteItem item = (FavoriteItem) entries.get(i);
            if (item.getFavoriteId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the item in place, keeping its id and position, and evicts the old thumbnail so
     * loadBitmap rebuilds it from the new fields. An unknown id returns null and saves nothing.
     */
    public synchronized FavoriteItem updateEntry(final int id, final int type, final String name,
            final long albumId, final String header, final long itemId, final long fileId) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            final FavoriteItem item = (FavoriteItem) entries.get(i);
            if (item.getFavoriteId() == id) {
                bitmapCache.remove(id);
                final FavoriteItem newItem = new FavoriteItem(id, type, name, albumId, header,
                        itemId, fileId);
                entries.set(i, newItem);
                saveEntries();
                return newItem;
            }
        }
        return null;
    }

    /**
     * Appends at the end with a fresh id; the post-increment gives consecutive adds consecutive
     * ids.
     */
    public synchronized FavoriteItem addEntry(final int type, final String name,
            final long albumId, final String header, final long itemId, final long fileId) {
        final FavoriteItem item = new FavoriteItem(nextId++, type, name, albumId, header, itemId,
                fileId);
        entries.add(item);
        saveEntries();
        return item;
    }

    /**
     * Only clears cached thumbnails of matching favorites; the entries themselves stay. Type -4 is
     * matched on its album id field, types -1, -2 and -3 on item id, -8 on name alone and -7 on
     * name and item id. Types -5 and -6 never match here.
     */
    public synchronized void evictArtwork(final long album, final long artist,
            final String composer, final long genre, final String folderName, final long folderId) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            final FavoriteItem item = (FavoriteItem) entries.get(i);
            if ((item.getType() == -1 && item.getItemId() == album)
                    || (item.getType() == -2 && item.getItemId() == artist)
                    || (item.getType() == -8 && TextUtils.equals(item.getName(), composer))
                    || (item.getType() == -3 && item.getItemId() == genre)
                    || (item.getType() == -4 && (item.getAlbumId()) == album)
                    || (item.getType() == -7 && TextUtils.equals(item.getName(), folderName) && item
                            .getItemId() == folderId)) {
                bitmapCache.remove(item.getFavoriteId());
            }
        }
    }

    /**
     * Removes by equals and saves only when something was removed.
     */
    public synchronized void removeEntry(final FavoriteItem item) {
        if (entries.remove(item)) {
            saveEntries();
        }
    }

    /**
     * Removes the first type -4 entry whose item id matches and returns at once, so the fixed loop
     * count is never used on the shrunk list. Any later matches stay.
     */
    public synchronized boolean removeAlbumEntry(final long albumId) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            final FavoriteItem item = (FavoriteItem) entries.get(i);
            if ((item.getType() == -4) && (albumId == item.getItemId())) {
                entries.remove(i);
                saveEntries();
                bitmapCache.remove(item.getFavoriteId());
                return true;
            }
        }
        return false;
    }

    /**
     * Finds both items by equals; if either is absent nothing changes and false is returned.
     * Swapping an item with itself leaves the order unchanged but still saves.
     */
    public synchronized boolean swapEntries(final FavoriteItem a, final FavoriteItem b) {
        final int indexA = entries.indexOf(a);
        final int indexB = entries.indexOf(b);
        if (indexA != -1 && indexB != -1) {
            entries.set(indexA, b);
            entries.set(indexB, a);
            saveEntries();
            return true;
        }
        return false;
    }

    /**
     * Same first-match-and-return pattern for type -7, matched on both name and item id.
     * folderName must not be null, since equals is called on it.
     */
    public synchronized boolean removeNamedEntry(final String folderName, final long folderId) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            final FavoriteItem item = (FavoriteItem) entries.get(i);
            if ((item.getType() == -7) && (folderName.equals(item.getName()))
                    && (folderId == item.getItemId())) {
                entries.remove(i);
                saveEntries();
                bitmapCache.remove(item.getFavoriteId());
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first matching type -7 entry with a new item built from newName, keeping its
     * favorite id and list position. oldName must not be null.
     */
    public synchronized boolean renameNamedEntry(final String oldName, final String newName,
            final long id) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            final FavoriteItem item = (FavoriteItem) entries.get(i);
            if ((item.getType() == -7) && (oldName.equals(item.getName()))
                    && (id == item.getItemId())) {
                final FavoriteItem item2 = new FavoriteItem(item.getFavoriteId(), -7, newName, id,
                        newName, -1, -1);
                entries.set(i, item2);
                saveEntries();
                return true;
            }
        }
        return false;
    }

    /**
     * First-match removal for type -6 entries by item id; it also evicts the entry's thumbnail.
     */
    public synchronized boolean removePlaylistEntry(final long playlistId) {
        final int count = entries.size();
        for (int i = 0; i < count; i++) {
            final FavoriteItem item = (FavoriteItem) entries.get(i);
            if ((item.getType() == -6) && (playlistId == item.getItemId())) {
                entries.remove(i);
                saveEntries();
                bitmapCache.remove(item.getFavoriteId());
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an array snapshot; later changes to the list don't alter it.
     */
    public synchronized FavoriteItem[] getEntries() {
        FavoriteItem[] items = new FavoriteItem[entries.size()];
        entries.toArray(items);
        return items;
    }
}
