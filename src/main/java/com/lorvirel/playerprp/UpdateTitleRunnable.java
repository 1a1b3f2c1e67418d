/*
 * Applies a fragment's titles, search hint and search query to the action bar and search menu, but
 * only if that fragment is still the activity's current one when this runs.
 */
package com.lorvirel.playerprp;

import android.support.v7.app.ActionBar;
import android.text.TextUtils;

/**
 * Updates the action bar title and sub-title.
 */
final class UpdateTitleRunnable implements Runnable {
  final BrowsingActivity activity;
  final BrowseFragment fragment;
  final String query;

  UpdateTitleRunnable(BrowsingActivity activity, BrowseFragment fragment,
      String query) {
    this.activity = activity;
    this.fragment = fragment;
    this.query = query;
  }

  @Override
  public final void run() {
    if (activity.currentFragment == fragment) {
      if (query == null) {
        // Refresh the list shortly afterwards
        activity.handler.postDelayed(new DelayedRefreshRunnable(this), 600);
      }
      String[] titles = fragment.getTitles();
      final ActionBar actionBar = activity.getSupportActionBar();
      // getTitles must return at least two entries; the second becomes the subtitle.
      actionBar.setTitle(titles[0]);
      actionBar.setSubtitle(titles[1]);
      // Before the options menu exists there is no search view; it takes the hint when made.
      if (activity.searchView != null) {
        activity.searchView.setQueryHint(activity.getString(fragment
            .getTitleResId()));
      }
      // Only a changed query is handled; e.g. stored null and new "abc" with search collapsed
      // publishes it, while stored "abc" and new null with search expanded collapses it.
      if (!TextUtils.equals(activity.searchQuery, query)) {
        activity.searchQuery = query;
        if (activity.searchMenuItem != null) {
          if (!activity.searchMenuItem.isActionViewExpanded()
              && !TextUtils.isEmpty(activity.searchQuery)) {
            activity.publishQuery();
          } else if (activity.searchMenuItem.isActionViewExpanded()
              && TextUtils.isEmpty(activity.searchQuery)) {
            activity.collapseSearch();
          }
        }
      }
    }
  }

}
