/*
 * Splits a finished list of images into pages of 20 for the ItemSource interface, with every page
 * stored up front so only a first-page call is needed before getItems. Pages are numbered from 1
 * and hold subList views of the given list rather than copies.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;

import java.util.ArrayList;
import java.util.List;

final class PagedArtResult implements ItemSource {
	private final int itemCount;
	private final int pageCount;
	private final boolean pageLoaded[];
	private final Object pages[];
	private final int pageSize;
	private int currentIndex;
	
	public PagedArtResult(List list) {
		this.itemCount = list.size();
		// Rounds up: 45 items give 2 full pages plus 1, so 3 pages; 40 items give exactly 2.
		this.pageCount = ((this.itemCount % 20) == 0) ? this.itemCount / 20 :
			(this.itemCount / 20) + 1;
		this.pageSize = 20;
		this.pageLoaded = new boolean[this.pageCount + 1];
		this.pages = new Object[this.pageCount + 1];
		
		// Divide items into pages
		for (int item=1; item<this.pageCount; ++item) {
			// Page item covers indices (item - 1) * 20 up to item * 20; the last page is left to
			// the step below.
			this.pages[item] = list.subList((item - 1) * this.pageSize, item * this.pageSize);
			this.pageLoaded[item] = true;
		}

		// Last page has last bits
		this.pages[this.pageCount] = this.pageCount > 0 ? list.subList((this.pageCount - 1) * this.pageSize, this.itemCount) : null;
		// With an empty list pageCount is 0, so slot 0 gets null yet is marked loaded; getItems
		// still throws because no page can be selected.
		this.pageLoaded[this.pageCount] = true;
		
		this.currentIndex = 0;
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
		
		for (int i=0; i<this.pages.length; ++i) {
			if (this.pages[i] != null) {
				list.addAll((List)this.pages[i]);
			}
		}
		
		return list;
	}
}
