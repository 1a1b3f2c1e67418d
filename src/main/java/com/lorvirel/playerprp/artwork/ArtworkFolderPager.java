/*
 * Splits a list of image paths into pages of eight ImageInfo items, each holding the path plus the
 * image's pixel width and height. Pages sit in an array from index 1 up, and index 0 is unused.
 * getAllItems joins every page in list order.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.BitmapFactory;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.artwork.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

final class ArtworkFolderPager implements ItemSource {
    private final int pageSize = 8;
    private final Object[] pages;
    private int pageCount;
    private int itemCount;
    private int pageIndex = 0;
    final FolderArtworkTask task;

    public ArtworkFolderPager(FolderArtworkTask task, List filesList) {
        this.task = task;
        itemCount = filesList.size();
        // For example, 10 files give (10+7)/8 = 2 pages. 8 files give 1, and no files give 0.
        pageCount = (itemCount + pageSize - 1) / pageSize;
        // One slot per page plus the unused slot 0, e.g. 10 files give 3 slots.
        pages = new Object[pageCount + 1];
        
        List list = new ArrayList();
        int fill = 0, page = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no pixel memory is used. The shared Options object has its
        // width and height overwritten by each decode.
        options.inJustDecodeBounds = true;
        for (int i = 0; i < filesList.size(); i++) {
            String filename = (String) filesList.get(i);
            BitmapFactory.decodeFile(filename, options);
            int width = options.outWidth;
            int height = options.outHeight;
            ImageInfo item = new ImageInfo();
            item.setFilename(filename);
            item.setWidth(width);
            item.setHeight(height);
            list.add(item);
            fill++;
            if (fill == pageSize) {
                page++;
                // page is incremented before storing, so full pages take slots 1, 2 and so on.
                pages[page] = list;
                list = new ArrayList();
                fill = 0;
            }
        }
        if (fill > 0) {
            // The partial last page goes one past the last full page, e.g. 10 files put 8 items in
            // slot 1 and 2 in slot 2.
            pages[page + 1] = list;
        }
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
            // Both selectFirstPage and moveToFirstPage simply select page 1.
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
        // selectFirstPage or moveToFirstPage must run first, or this throws.
        if (pageIndex <= 0)
            throw new IllegalStateException("Invalid state");
        return (List) this.pages[pageIndex];
    }

    @Override
    public final List getAllItems() {
        List arraylist = new ArrayList();
        for (int i = 0; i < pages.length; i++) {
            // Slot 0 is never filled, so only real pages add items.
            if (pages[i] != null) {
                arraylist.addAll((List) pages[i]);
            }
        }

        return arraylist;
    }
}
