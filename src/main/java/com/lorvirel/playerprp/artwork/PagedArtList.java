/*
 * Holds search result items split into pages that are filled from outside: the constructor only
 * sizes the arrays from pageCount, and storePage places a list at the current page. Only page 1
 * can ever become current, so at most page 1 is filled; getAllItems concatenates every stored page
 * in page order.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are numbered from 1, and slot 0 of both arrays is never used. getItems works only after
 * selectFirstPage or moveToFirstPage has moved to page 1, and only once that page has been stored.
 */
final class PagedArtList implements ItemSource {
	private String query;
	private final int itemCount;
	private final int pageCount;
	private final boolean pageLoaded[];
	private final Object pages[];
	private int currentIndex;
	private int pageSize;
	
	public PagedArtList(int itemCount, int pageCount, String query) {
		this.itemCount = itemCount;
		this.pageCount = pageCount;
		// Length pageCount + 1 so page numbers index the arrays directly; for example, 3 pages
		// give arrays of length 4.
		this.pageLoaded = new boolean[this.pageCount + 1];
		this.pages = new Object[this.pageCount + 1];
		
		this.currentIndex = 0;
		this.query = query;
		this.pageSize = 20;
	}

	@Override
	public final int getItemCount() {
		return this.itemCount;
	}

	@Override
	public final int getPageCount() {
		return this.pageCount;
	}

	@Override
	public final boolean selectFirstPage() {
		if (this.pageCount > 0) {
			this.currentIndex = 1;		
			return true;
		}
		return false;
	}

	@Override
	public final boolean moveToFirstPage() {
		if (this.pageCount > 0) {
			this.currentIndex = 1;		
			return true;
		}
		return false;
	}

	@Override
	public final List getItems() {
		if (this.currentIndex > 0) {
			if (this.pageLoaded[this.currentIndex]) {
				return (List)this.pages[this.currentIndex];
			} else {
				throw new IllegalArgumentException("Page not loaded: " + this.currentIndex);
			}
		} else {
			throw new IllegalStateException("Invalid state");
		}
	}

	@Override
	public final List getAllItems() {
		List list = new ArrayList();
		
		// Unstored pages are null and skipped, so the result may hold fewer than itemCount items.
		for (int i=0; i<this.pages.length; ++i) {
			if (this.pages[i] != null) {
				list.addAll((List)this.pages[i]);
			}
		}
		
		return list;
	}
	
	/**
	 * Throws unless a first-page call has set the current page, and replaces any list already
	 * stored there.
	 */
	public final void storePage(List list) {
		if (this.currentIndex <= 0) {
			throw new IllegalStateException("Invalid state");
		}
		
		this.pages[this.currentIndex] = list;
		this.pageLoaded[this.currentIndex] = true;
	}
}
