/*
 * Tracks how far the list has scrolled, in pixels, while the fragment has a host and its content
 * is loaded, and compares each new value with the previous one.
 */
package com.lorvirel.playerprp.video;

import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MediaScanListener;

final class ListScrollListener implements AbsListView.OnScrollListener {

  final VideoListFragment fragment;

  int lastOffset;

  ListScrollListener(VideoListFragment fragment) {
    super();
    this.fragment = fragment;
    // Starting at Integer.MAX_VALUE makes the first offset of 0 or more count as a change of at
    // least 5.
    this.lastOffset = Integer.MAX_VALUE;
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleCount,
    int totalCount) {
    if (fragment.host != null && fragment.contentLoaded) {
      int offset = 0;
      View child = view.getChildAt(0);

      if (child != null) {
        // The offset assumes equal row heights: with first visible row 3, row height 100 and child
        // top -20, the offset is 20 + 300 = 320.
        offset = -child.getTop() + (view.getFirstVisiblePosition() * child
                .getHeight());
      }

      // Changes of less than 5 pixels between calls are ignored.
      if (Math.abs(offset - this.lastOffset) >= 5) {
        if (!VideoListFragment.clearScrollPending(fragment)) {
          MediaScanListener listener = fragment.host;
        }
      }

      this.lastOffset = offset;
    }
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {}
}
