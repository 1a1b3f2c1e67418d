/*
 * Reacts to grid scrolling in two ways. It recentres the artwork preloader on the middle of the
 * visible rows once the first visible row has moved by more than two. It also tracks an estimated
 * pixel offset of the scroll. On API 16 and up it shows the fast-scroll thumb while flinging and
 * hides it when scrolling stops.
 */
package com.lorvirel.playerprp.composer;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.StatusListener;

final class ComposerScrollListener2 implements AbsListView.OnScrollListener {
    final ComposerGridFragment fragment;
    final boolean supportsFastScroll;
    /**
     * Starts at Integer.MAX_VALUE so the first measured offset differs from it by at least 5.
     */
    int lastScrollOffset;

    ComposerScrollListener2(ComposerGridFragment fragment) {
        this.fragment = fragment;
        supportsFastScroll = Build.VERSION.SDK_INT >= 16;
        lastScrollOffset = Integer.MAX_VALUE;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        if (fragment.artPreloader != null) {
            // For example, with row 30 first and 10 rows visible, the preloader is centred on row
            // 35; moves of two rows or fewer post nothing.
            if (Math.abs(firstVisibleItem - fragment.lastScrollPos) > 2) {
                fragment.lastScrollPos = firstVisibleItem;
                fragment.artPreloader.setPosition(firstVisibleItem + visibleItemCount / 2);
            }
        }

        if (fragment.listener != null && fragment.cursorLoaded) {
            int scroll = 0;
            View topChild = view.getChildAt(0);
            if (topChild != null) {
                // An estimate that assumes every row has the top child's height. With row 4 first,
                // rows 150 pixels tall and the top child at -30, it gives 630.
                scroll = view.getFirstVisiblePosition() * topChild.getHeight() - topChild.getTop();
            }
            if (Math.abs(scroll-lastScrollOffset) >= 5) {
                StatusListener statusListener = fragment.listener;
            }
            lastScrollOffset = scroll;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (supportsFastScroll) {
            switch (scrollState) {
            // Touch scrolling leaves the thumb as it is; only idle and fling change it.
            case SCROLL_STATE_IDLE:
                fragment.gridView.setFastScrollAlwaysVisible(false);
                break;
            case SCROLL_STATE_FLING:
                fragment.gridView.setFastScrollAlwaysVisible(true);
                break;
            }
        }
    }
}
