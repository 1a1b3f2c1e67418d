/*
 * Splits a list into pages of 20 for the ItemSource interface, numbering pages from 1, so index 0
 * of the page arrays goes unused. The constructor builds every page from the list and marks it
 * loaded. The current page starts at 0, so getItems throws until selectFirstPage or
 * moveToFirstPage is called.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;

import java.util.ArrayList;
import java.util.List;

final class ArtPagedList implements ItemSource
{
   private final int itemCount;
   private final boolean[] pageLoaded;
   private final Object[] pageData;
   private int currentPage;
   private final int pageSize;
   private final int pageCount;

   /**
    * Default constructor.
    * 
    * @param list List of items to page into pages of {@link #pageSize}.
    */
   public ArtPagedList(final List list)
   {
      this.itemCount = list.size();
      // This is ceiling division: 45 items give 45/20 + 1 = 3 pages, 40 items give exactly 2, and
      // none give 0.
      this.pageCount = (this.itemCount % 20 == 0) ? (this.itemCount / 20) : (this.itemCount / 20 + 1);
      this.pageSize = 20;
      this.pageLoaded = new boolean[this.pageCount + 1];
      this.pageData = new Object[this.pageCount + 1];
      // Fills each full page before the last; for 45 items, page 1 holds items 0-19 and page 2
      // holds items 20-39.
      for (int i = 1; i < this.pageCount; ++i) {
         this.pageData[i] = list.subList((i - 1) * this.pageSize, i * this.pageSize);
         this.pageLoaded[i] = true;
      }
      // The last page runs to itemCount (items 40-44 for 45 items); with no items, slot 0 gets
      // null and is still marked loaded.
      this.pageData[this.pageCount] = (this.pageCount > 0) ? list.subList((this.pageCount - 1) * this.pageSize, this.itemCount) : null;
      this.pageLoaded[this.pageCount] = true;
      this.currentPage = 0;
   }

   @Override
   public final int getItemCount()
   {
      return this.itemCount;
   }

   @Override
   public final int getPageCount()
   {
      return this.pageCount;
   }

   @Override
   public final boolean selectFirstPage()
   {
      if (this.pageCount > 0) {
         this.currentPage = 1;
         return true;
      }
      return false;
   }

   @Override
   public final boolean moveToFirstPage()
   {
      if (this.pageCount > 0) {
         this.currentPage = 1;
         return true;
      }
      return false;
   }

   @Override
   public final List getItems()
   {
      // currentPage starts at 0, so getItems throws until selectFirstPage or moveToFirstPage moves it to page
      // 1.
      if (this.currentPage <= 0) {
         throw new IllegalStateException("Invalid state");
      }
      if (!this.pageLoaded[this.currentPage]) {
         throw new IllegalArgumentException("Page not loaded: " + this.currentPage);
      }
      return (List)this.pageData[this.currentPage];
   }

   @Override
   public final List getAllItems()
   {
      final List list = new ArrayList();
      // Concatenates pages in index order and skips null slots, so the items come back in their
      // original order.
      for (int i = 0; i < this.pageData.length; ++i) {
         if (this.pageData[i] != null) {
            list.addAll((List)this.pageData[i]);
         }
      }
      return list;
   }
}
