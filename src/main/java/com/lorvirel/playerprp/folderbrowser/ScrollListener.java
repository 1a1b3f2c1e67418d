/*
 * Tracks the list's scroll offset in pixels and clears the fragment's scroll-adjust flag once the
 * list has moved by at least 5 pixels since the last event. It works only after the cursor has
 * loaded and while callbacks are set.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MusicPlaybackListener;

final class ScrollListener implements AbsListView.OnScrollListener {

    final FolderListFragment browser;
    /**
     * Starts at Integer.MAX_VALUE, so the first measured offset always passes the 5-pixel test.
     * The subtraction does not overflow, because offset is never negative when rows are present.
     */
    int lastOffset;

    ScrollListener(FolderListFragment browser) {
        this.browser = browser;
        lastOffset = Integer.MAX_VALUE;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        if (browser.callbacks != null && browser.cursorLoaded) {
            int offset = 0;
            View child = view.getChildAt(0);
            if (child != null) {
                // This assumes every row is as tall as the first visible one. For example, at
                // first visible position 3, with rows 100 pixels tall and the top child at -20,
                // the offset is 20 + 300 = 320.
                offset = (-child.getTop())
                        + view.getFirstVisiblePosition() * child.getHeight();
            }

            if (Math.abs(offset - lastOffset) >= 5) {
                if (!browser.scrollAdjust) {
                    MusicPlaybackListener listener = browser.callbacks;
                }

                FolderListFragment.clearScrollAdjust(browser);
            }
            // The offset is stored on every event, so a scroll that moves under 5 pixels per event
            // never clears the flag.
            lastOffset = offset;
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Do nothing
    }
}
