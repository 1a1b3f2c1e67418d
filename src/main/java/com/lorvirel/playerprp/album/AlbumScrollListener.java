/*
 * Watches album grid scrolling to steer the artwork preloader and to show the fast-scroll thumb
 * during flings. lastOffset holds an estimated pixel offset carried from one call to the next.
 */
package com.lorvirel.playerprp.album;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MusicPlaybackListener;

final class AlbumScrollListener implements AbsListView.OnScrollListener {

    final AlbumGridFragment activity;
    
    final boolean supportsFastScroll;
    
    int lastOffset;
    
    AlbumScrollListener(AlbumGridFragment activity) {
        this.activity = activity;
        // Only API 16 and above toggle the fast-scroll thumb; on older versions
        // onScrollStateChanged does nothing.
        this.supportsFastScroll = Build.VERSION.SDK_INT >= 16;
        // Starts at Integer.MAX_VALUE so the first measured offset differs from it.
        this.lastOffset = Integer.MAX_VALUE;
    }
    
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (activity.artPreloader != null) {
            // Moving the preloader only when the first visible item shifts by three or more keeps
            // it from being reset on every small scroll. The target is the middle of the visible
            // range: first item 40 with 12 visible gives 46.
            int delta = firstVisibleItem - activity.lastScrollPosition;
            if (Math.abs(delta) > 2) {
                activity.lastScrollPosition = firstVisibleItem;
                int pos = firstVisibleItem + (visibleItemCount / 2);
                activity.artPreloader.setPosition(pos);
            }
        }

        if (activity.listener == null || !activity.dataLoaded) {
            return;
        }

        int totalScroll = 0;
        View child = view.getChildAt(0);
        if (child != null) {
            // Estimates the pixel offset assuming equal row heights: for position 10, height 200
            // and top -50 it gives 2050.
            totalScroll =
                    view.getFirstVisiblePosition() * child.getHeight()
                    - child.getTop();
        }
        if (Math.abs(totalScroll - lastOffset) >= 5) {
            MusicPlaybackListener listener = activity.listener;
        }
        lastOffset = totalScroll;
    }
    
    @TargetApi(19)
    @Override
    public final void onScrollStateChanged(AbsListView l, int scrollState) {
        // Show the fast scroll thumb only while flinging.
        if (supportsFastScroll) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                activity.gridView.setFastScrollAlwaysVisible(false);
                break;

            case SCROLL_STATE_FLING:
                activity.gridView.setFastScrollAlwaysVisible(true);
                break;

            default:
                break;
            }
        }
    }

}
