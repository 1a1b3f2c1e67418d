/*
 * Watches scrolling of the fragment's list view. It moves the artwork preloader's centre as the
 * first visible row changes, and it shows the fast-scroll thumb while the list is flinging. Once
 * the cursor has loaded and callbacks are set, it also tracks an estimated pixel offset of the
 * list.
 */
package com.lorvirel.playerprp.track;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MusicPlaybackListener;

final class FastScrollListener implements AbsListView.OnScrollListener {
    final QueryListFragment fragment;
    final boolean jellyBeanOrLater;
    int lastOffset;

    FastScrollListener(final QueryListFragment fragment) {
        this.fragment = fragment;
        this.jellyBeanOrLater = (Build.VERSION.SDK_INT >= 16);
        this.lastOffset = Integer.MAX_VALUE;
    }

    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The preloader moves only after the first visible row is more than four rows away from
        // the last recorded one, and it is then centred on the middle of the visible range.
        // Example: last 14, first 20, 10 visible gives a gap of 6, so the position becomes 20 + 5
        // = 25 and 20 is recorded.
        if (this.fragment.artPreloader != null && Math.abs(firstVisibleItem - this.fragment.lastScrollState) > 4) {
            this.fragment.lastScrollState = firstVisibleItem;
            this.fragment.artPreloader.setPosition(firstVisibleItem + visibleItemCount / 2);
        }
        if (this.fragment.callbacks != null && this.fragment.cursorLoaded) {
            final View firstChild = view.getChildAt(0);
            int offset;
            if (firstChild == null) {
                offset = 0;
            }
            else {
                // The estimate assumes every row has the first child's height. With first visible
                // position 3, height 100 and top -40, the offset is 40 + 300 = 340. An empty list
                // counts as 0.
                offset = -firstChild.getTop() + view.getFirstVisiblePosition() * firstChild.getHeight();
            }
            if (Math.abs(offset - this.lastOffset) >= 5) {
                final MusicPlaybackListener callbacks = this.fragment.callbacks;
            }
            this.lastOffset = offset;
        }
    }

    @TargetApi(19)
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Below API 16 the thumb is left alone. Otherwise it is forced visible during a fling and
        // released when the list goes idle; touch scrolling leaves it unchanged.
        if (this.jellyBeanOrLater) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    this.fragment.listView.setFastScrollAlwaysVisible(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    this.fragment.listView.setFastScrollAlwaysVisible(true);
                    break;
            }
        }
    }
}
