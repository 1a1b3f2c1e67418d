/*
 * Splits a fixed list into pages of 20 items, held as subList views, and serves them through
 * ItemSource with a cursor that starts before the first page. Pages are numbered from 1, so slot 0
 * of both arrays is used only for an empty list. selectFirstPage or moveToFirstPage set the
 * cursor, and getItems reads the current page.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;

import java.util.ArrayList;
import java.util.List;

final class PagedAlbumList implements ItemSource {

    private static final int PAGE_SIZE = 20;

    private final Object[] pages;
    private final boolean[] pageLoaded;
    private final int itemCount;
    private final int pageCount;
    private final int pageSize;
    private int currentPage;

    public PagedAlbumList(List<?> items) {
        itemCount = items.size();
        // Ceiling division: 45 items give 3 pages, 40 give 2, and 0 give 0.
        pageCount = itemCount % PAGE_SIZE == 0 ? itemCount / PAGE_SIZE : itemCount / PAGE_SIZE + 1;
        pageSize = PAGE_SIZE;
        pageLoaded = new boolean[pageCount + 1];
        pages = new Object[pageCount + 1];
        // Pages 1 to pageCount-1 each hold 20 items, and the last page takes the rest, e.g. 45
        // items give [0,20), [20,40) and [40,45). With no items, slot 0 gets null and is marked
        // loaded.
        for (int i = 1; i < pageCount; i++) {
            pages[i] = items.subList((i - 1) * PAGE_SIZE, i * PAGE_SIZE);
            pageLoaded[i] = true;
        }
        pages[pageCount] = pageCount > 0 ? items.subList((pageCount - 1) * PAGE_SIZE, itemCount) : null;
        pageLoaded[pageCount] = true;
        currentPage = 0;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public boolean selectFirstPage() {
        if (pageCount > 0) {
            currentPage = 1;
            return true;
        }
        return false;
    }

    @Override
    public boolean moveToFirstPage() {
        if (pageCount > 0) {
            currentPage = 1;
            return true;
        }
        return false;
    }

    @Override
    public List getItems() {
        // selectFirstPage or moveToFirstPage must move to page 1 first. An empty list never leaves page 0.
        if (currentPage <= 0) {
            throw new IllegalStateException("Invalid state");
        }
        if (pageLoaded[currentPage]) {
            return (List) pages[currentPage];
        }
        throw new IllegalArgumentException("Page not loaded: " + currentPage);
    }

    @Override
    public List getAllItems() {
        List selection = new ArrayList();
        // Concatenates pages in index order and skips null slots, so items come back in their
        // original order.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                selection.addAll((List) pages[i]);
            }
        }
        return selection;
    }
}
