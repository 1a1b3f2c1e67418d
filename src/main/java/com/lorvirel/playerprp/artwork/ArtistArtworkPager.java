/*
 * Builds a paged list of the album art files already stored for the albums in a cursor of album
 * ids. The constructor resolves each album's key and keeps each non-empty
 * "playerpro.album.<key>.ppo" file under PlayerPro/Albums, reading only its width and height.
 * Items are grouped in pages of eight, stored from array index 1, with index 0 unused. pageIndex
 * stays 0 until selectFirstPage or moveToFirstPage sets it to 1. The constructor closes the
 * cursor.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.artwork.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class ArtistArtworkPager implements ItemSource {
    private final int pageSize = 8;
    private final Object[] pages;
    private int itemCount;
    private int pageCount;
    private int pageIndex = 0;
    final ArtistArtworkTask task;

    public ArtistArtworkPager(ArtistArtworkTask task, Cursor cursor, Context context) {
        this.task = task;
        // Sized from the cursor's row count, not from the files found, e.g. 19 rows give 19/8+2 =
        // 4 slots (indexes 0 to 3). Since pages start at 1 and the remainder follows the last full
        // page, this is always enough.
        pages = new Object[cursor.getCount() / pageSize + 1 + 1];
        List list = new ArrayList();
        int fill = 0, page = 0;
        File albumsFolder = new File(
                Environment.getExternalStorageDirectory(),
                "/PlayerPro/Albums");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled without loading
        // pixels; the one Options object is reused for every file.
        options.inJustDecodeBounds = true;
        for (; cursor.moveToNext(); ) {
            Long albumId = cursor.getLong(0);

            // Look up the stored art file for this album
            String albumKey = AlbumArtHelper.resolveAlbumKey(context, null, null, albumId);
            if (albumKey != null) {
                StringBuilder strFileName = new StringBuilder();
                strFileName.append("playerpro.album.");
                strFileName.append(albumKey);
                strFileName.append(".ppo");
                File fileArtwork = new File(albumsFolder, strFileName.toString());
                if (fileArtwork.exists() && fileArtwork.length() > 0) {
                    String filename = fileArtwork.getAbsolutePath();
                    BitmapFactory.decodeFile(filename, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    ImageInfo item = new ImageInfo();
                    item.setFilename(filename);
                    item.setWidth(width);
                    item.setHeight(height);
                    list.add(item);
                    fill++;
                    // page is incremented before storing, so the first full page lands in slot 1,
                    // then a fresh list begins.
                    if (fill == pageSize) {
                        page++;
                        pages[page] = list;
                        list = new ArrayList();
                        fill = 0;
                    }
                }
            }
        }

        // A partial last page goes one slot after the last full page; if nothing is left over,
        // that slot stays null.
        if (fill > 0)
            pages[page + 1] = list;
        // For example, 2 full pages and 3 left over give 2*8+3 = 19 items and (19+7)/8 = 3 pages.
        itemCount = page * pageSize + fill;
        pageCount = (itemCount + pageSize - 1) / pageSize;
        cursor.close();
    }

    @Override
    public final int getItemCount() {
        return itemCount;
    }

    @Override
    public final int getPageCount() {
        return pageCount;
    }

    @Override
    public final boolean selectFirstPage() {
        if (pageCount > 0) {
            // pageIndex can only become 1; none of these methods moves to a later page.
            pageIndex = 1;
            return true;
        }
        return false;
    }

    @Override
    public final boolean moveToFirstPage() {
        if (pageCount > 0) {
            pageIndex = 1;
            return true;
        }
        return false;
    }

    @Override
    public final List getItems() {
        if (pageIndex <= 0)
            throw new IllegalStateException("Invalid state");
        // Gives page 1 once it is selected; with no items, pageIndex stays 0 and this throws.
        return (List) this.pages[pageIndex];
    }

    @Override
    public final List getAllItems() {
        List arraylist = new ArrayList();
        // Walks the slots in index order and skips nulls, so the result holds every item in cursor
        // order.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                arraylist.addAll((List) pages[i]);
            }
        }

        return arraylist;
    }
}
