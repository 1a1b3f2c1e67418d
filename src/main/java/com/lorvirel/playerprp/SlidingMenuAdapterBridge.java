/*
 * Wraps SlidingMenuAdapter in the list library's TimedUndoAdapter so swiped favorites get a timed
 * undo, forwards menu actions to the wrapped adapter, and answers position and count queries by
 * scanning all of its rows on every call.
 */
package com.lorvirel.playerprp;

import android.content.Context;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

public final class SlidingMenuAdapterBridge extends TimedUndoAdapter {

	private SlidingMenuAdapter ourAdapter;
	
	/**
	 * The wrapped adapter is kept in its own field so its methods need no cast; the third argument
	 * is the dismiss callback handed to the superclass.
	 */
	public SlidingMenuAdapterBridge(SlidingMenuAdapter wrapped, Context context, OnDismissCallback threshold) {
		super(wrapped, context, threshold);
		this.ourAdapter = wrapped;
	}

	/**
	 * Must run before setEditMode, which uses the list view.
	 */
	public final void setListView(DynamicListView listView) {
		ourAdapter.setListView(listView);
	}
	
	public final void setEditMode (boolean editMode) {
		ourAdapter.setEditMode(editMode);
	}
	
	public final void setSelection(int position) {
		ourAdapter.selectItem(position);
	}
	
	public final void refresh() {
		ourAdapter.reloadItems();
	}

	public final void onEditItemClick(int position){
		ourAdapter.toggleItem(position);
	}
	
	public final void selectById(int tabId) {
		ourAdapter.selectById(tabId);
	}
	
	/**
	 * Finds the browsers header by the fixed id 7511320 that buildMenuItems gives it; -1 when it
	 * is not in the list.
	 */
	public final int getBrowsersPosition() {
		int size = ourAdapter.getCount();
		for (int i = 0; i < size; i++) {
			BrowserItem item = (BrowserItem) ourAdapter.getItem(i);
			if (item.getItemId() == 7511320) {
				return i;
			}
		}
		return -1;
	}
	
	public final int getContentId(int position) {
        return ((BrowserItem) ourAdapter.getItem(position)).getTabId();
	}
	
	/**
	 * Same scan for the favorites header, whose id is 6511320.
	 */
	public final int getFavoritesPosition() {
		int size = ourAdapter.getCount();
		for (int i = 0; i < size; i++) {
			BrowserItem item = (BrowserItem) ourAdapter.getItem(i);
			if (item.getItemId() == 6511320) {
				return i;
			}
		}
		return -1;
	}
	
	public final int getFavoriteId(int position) {
		BrowserItem item = (BrowserItem) ourAdapter.getItem(position);
		// Non-favorite rows, headers included, give -1.
		return (item.getType() == ItemType.FAVORITES_ITEM) ?
				((FavoritesItem) item).getItem().getFavoriteId() : -1;
	}
	
	public final int getFavoritesCount() {
		int count = 0;
		int size = ourAdapter.getCount();
		for (int i = 0; i < size; i++) {
			BrowserItem item = (BrowserItem) ourAdapter.getItem(i);
			if (item.getType() == ItemType.FAVORITES_ITEM) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Counts tab rows whether enabled or not, so in edit mode the added disabled rows are
	 * included.
	 */
	public final int getBrowsersCount() {
		int count = 0;
		int size = ourAdapter.getCount();
		for (int i = 0; i < size; i++) {
			BrowserItem item = (BrowserItem) ourAdapter.getItem(i);
			if (item.getType() == ItemType.BROWSER_ITEM) {
				count++;
			}
		}
		return count;
	}
}
