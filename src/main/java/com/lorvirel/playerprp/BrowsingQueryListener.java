/*
 * Passes SearchView text to the browsing activity's stored query and current fragment filter while
 * applySearchQuery is set.
 */
package com.lorvirel.playerprp;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

final class BrowsingQueryListener implements SearchView.OnQueryTextListener {
	final BrowsingActivity activity;

	BrowsingQueryListener(BrowsingActivity browsingActivity) {
		super();
		activity = browsingActivity;
	}

	@Override
	public final boolean onQueryTextChange(String s) {
		if (activity.applySearchQuery) {
			// Empty text is stored as null, but the fragment still receives the raw string.
			if (!TextUtils.isEmpty(s))
				activity.searchQuery = s;
			else
				activity.searchQuery = null;
			activity.currentFragment.setFilter(s);
		}
		return true;
	}

	@Override
	public final boolean onQueryTextSubmit(String s) {
		return false;
	}
}
