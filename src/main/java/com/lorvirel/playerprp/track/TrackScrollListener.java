/*
 * Watches the fragment's list scrolling: onScroll tracks an estimated pixel offset once the
 * fragment has callbacks and a loaded list, and onScrollStateChanged keeps the fast-scroll thumb
 * visible while flinging.
 */
package com.lorvirel.playerprp.track;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MediaChangeListener;

final class TrackScrollListener implements AbsListView.OnScrollListener {
    final boolean fastScrollEnabled;
    final TrackListFragment fragment;
    int lastScrollOffset;

    TrackScrollListener(TrackListFragment fragment) {
        this.fragment = fragment;
        this.fastScrollEnabled = Build.VERSION.SDK_INT >= 16;
        // Integer.MAX_VALUE makes the first measured offset count as a change.
        lastScrollOffset = Integer.MAX_VALUE;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fragment.callbacks != null && fragment.listLoaded) {
            int scrollOffset;
            View child = view.getChildAt(0);
            if (child == null) {
                scrollOffset = 0;
            } else {
                // The estimate assumes every row is as tall as the first visible one. Example:
                // first visible position 4, row height 100 and top at -30 give 430.
                scrollOffset = -child.getTop() + view.getFirstVisiblePosition() * child.getHeight();
            }

            if (Math.abs(scrollOffset - lastScrollOffset) >= 5) {
                MediaChangeListener listener = fragment.callbacks;
            }

            lastScrollOffset = scrollOffset;
        }
    }

    @TargetApi(19)
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (fastScrollEnabled && fragment.fastScroll) {
            // State 2 is a fling and state 0 is idle; a touch scroll leaves the setting as it is.
            switch (scrollState) {
                case 0:
                    fragment.listView.setFastScrollAlwaysVisible(false);
                    break;
                case 2:
                    fragment.listView.setFastScrollAlwaysVisible(true);
                    break;
            }
        }
    }
}
