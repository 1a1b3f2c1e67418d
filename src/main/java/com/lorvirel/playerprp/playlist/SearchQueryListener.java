/*
 * Search view listener that, while the activity's suppressQueryChange is true, stores the typed
 * text as the search query and filters the content fragment; submit returns false, leaving it to
 * the view's default handling.
 */
package com.lorvirel.playerprp.playlist;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final PlaylistBrowserActivity activity;

    SearchQueryListener(PlaylistBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        if (activity.suppressQueryChange) {
            // Empty text sets searchQuery to null, but setFilter still receives the raw text,
            // which may be empty.
            if (TextUtils.isEmpty(newText)) {
                activity.searchQuery = null;
            } else {
                activity.searchQuery = newText;
            }
            activity.contentFragment.setFilter(newText);
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String newText) {
        return false;
    }
}
