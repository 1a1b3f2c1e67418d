/*
 * Scroll listener that, while the fragment has a media listener and trackScroll is set, estimates
 * the list's scroll offset in pixels and remembers it between calls.
 */
package com.lorvirel.playerprp.playlist;

import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MediaChangeListener;

final class ScrollListener implements android.widget.AbsListView.OnScrollListener {
    int lastScrollOffset;
    final PlaylistFragment fragment;

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (fragment.mediaListener != null) {
            // When tracking is off the stored offset is left unchanged, so the next tracked scroll
            // compares against the last tracked one.
            if (!fragment.trackScroll) return;
            View child = absListView.getChildAt(0);
            int currentOffset = 0;
            if (child != null) {
                // Rows above times the first child's height, minus its top: first visible position
                // 3, height 100, top -20 gives 320. Assumes equal row heights.
                currentOffset =
                    -(child.getTop()) + absListView.getFirstVisiblePosition() * child.getHeight();
            }
            if (Math.abs(currentOffset - lastScrollOffset) >= 5) {
                MediaChangeListener listener = fragment.mediaListener;
            }
            lastScrollOffset = currentOffset;
            return;
        }
    }

    ScrollListener(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
        // Starts at Integer.MAX_VALUE so the first real offset never equals it.
        lastScrollOffset = 0x7fffffff;
    }
}
