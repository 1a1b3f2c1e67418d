/*
 * Holds together the three references of one search: the requesting ArtGridAdapter, its ItemSource
 * result and the SearchResultCallback.
 */
package com.lorvirel.playerprp.artwork;

import com.lorvirel.playerprp.ItemSource;

final class RetainedSearch {
	public ArtGridAdapter request;   // Requesting adapter
	public ItemSource result;        // Request result
	SearchResultCallback callback; // Who to callback
	
	/**
	 * No argument is checked, so any of the three may be null.
	 */
	RetainedSearch(ArtGridAdapter request, ItemSource result, SearchResultCallback callback) {
		this.request = request;
		this.result = result;
		this.callback = callback;
	}
}
