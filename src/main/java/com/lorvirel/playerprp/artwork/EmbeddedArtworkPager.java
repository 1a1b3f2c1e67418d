/*
 * Builds a paged list of the audio files, from a cursor of file paths, that carry an embedded
 * picture. Each path is kept only if MediaArtUtils.extractEmbeddedPicture returns bytes for it,
 * and items hold just the filename, with no size. Pages of eight sit from index 1 up, with index 0
 * unused. getItems needs selectFirstPage or moveToFirstPage first. The constructor closes the
 * cursor.
 */
package com.lorvirel.playerprp.artwork;

import android.database.Cursor;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.artwork.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

final class EmbeddedArtworkPager implements ItemSource {
    private final int pageSize = 8;
    private final Object[] pages;
    private int itemCount;
    private int pageCount;
    private int pageIndex = 0;
    final EmbeddedArtworkTask task;

    public EmbeddedArtworkPager(EmbeddedArtworkTask task, Cursor cursor) {
        this.task = task;
        // Sized from all rows, e.g. 20 rows give 20/8+2 = 4 slots, which leaves room even if every
        // file has a picture.
        pages = new Object[cursor.getCount() / pageSize + 1 + 1];
        List list = new ArrayList();
        int fill = 0, page = 0;
        while (cursor.moveToNext()) {
            String filename = cursor.getString(0);
            // The bytes are only tested for null and then dropped; each file is read once here.
            byte bytes[] = MediaArtUtils.extractEmbeddedPicture(filename);
            if (bytes != null) {
                ImageInfo item = new ImageInfo();
                item.setFilename(filename);
                list.add(item);
                fill++;
            }
            // Tested after every row, but fill only changes when an item is added, so a page is
            // stored right after its eighth item.
            if (fill == pageSize) {
                page++;
                pages[page] = list;
                list = new ArrayList();
                fill = 0;
            }
        }
        if (fill > 0)
            pages[page + 1] = list;
        // For example, 1 full page and 5 left over give 13 items and (13+7)/8 = 2 pages.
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
        // Throws until a page is selected, and with no items no page can be selected.
        if (pageIndex <= 0)
            throw new IllegalStateException("Invalid state");
        return (List) this.pages[pageIndex];
    }

    @Override
    public final List getAllItems() {
        List arraylist = new ArrayList();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                arraylist.addAll((List) pages[i]);
            }
        }

        return arraylist;
    }
}
