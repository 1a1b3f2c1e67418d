/*
 * Called by the list as it scrolls. It moves the artwork preloader's center once the first visible
 * row drifts more than two rows from lastClickPos, tracks an estimated pixel offset while content
 * is loaded, and shows the fast scroller only during a fling on API 16 and later.
 */
package com.lorvirel.playerprp.composer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.StatusListener;

/**
 * Scroll listener - notifies the ArtworkPreloader of position changes and
 * shows the fast scroller while flinging.
 */
final class ComposerScrollListener implements AbsListView.OnScrollListener {
    final ComposerFragment owner;
    final boolean supportsFastScroll;
    int lastScrollOffset;

    ComposerScrollListener(ComposerFragment comp) {
        owner = comp;
        supportsFastScroll = Build.VERSION.SDK_INT >= 16;
        // Makes the first scroll pass the offset threshold
        lastScrollOffset = Integer.MAX_VALUE;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (owner.artPreloader != null) {
            // The center is the middle visible row: with first row 10 and 8 rows visible,
            // updatePosition gets 14; moving on to row 12 sends nothing.
            if (Math.abs(firstVisibleItem - owner.lastClickPos) > 2) {
                owner.lastClickPos = firstVisibleItem;
                owner.artPreloader
                        .updatePosition(firstVisibleItem + visibleItemCount / 2);
            }
        }
        if (owner.listener != null && owner.contentLoaded) {
            int curOffset = 0;

            View v = view.getChildAt(0);
            if (v != null) {
                // The estimate assumes every row is as tall as the first visible child: first
                // position 3, row height 100 and top -40 give 340.
                curOffset = -v.getTop()
                        + view.getFirstVisiblePosition() * v.getHeight();
            }
            if (Math.abs(curOffset - lastScrollOffset) >= 5) {
                StatusListener listener = owner.listener;
            }
            lastScrollOffset = curOffset;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (supportsFastScroll) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Idle hides the always-visible scroller again; touch scrolling leaves it
                    // unchanged.
                    owner.listView.setFastScrollAlwaysVisible(false);
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    owner.listView.setFastScrollAlwaysVisible(true);
                    break;

                default:
                    break;
            }
        }
    }
}
