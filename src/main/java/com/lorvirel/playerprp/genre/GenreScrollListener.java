/*
 * Watches scrolling of the genre list. While the fragment has callbacks and its content is loaded,
 * it works out the list's pixel offset and compares it with the previous one. On API 16 and higher
 * it also shows the fast-scroll thumb during a fling and hides it again when the list comes to
 * rest.
 */
package com.lorvirel.playerprp.genre;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MediaActionListener;

final class GenreScrollListener implements android.widget.AbsListView.OnScrollListener {
    int lastScrollOffset;
    final GenreListFragment genreFragment;
    final boolean supportsFastScroll;

    GenreScrollListener(GenreListFragment fragment) {
        super();
        genreFragment = fragment;
        supportsFastScroll = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        // Starting at Integer.MAX_VALUE makes the first measured offset, such as 0, differ by far
        // more than 5 from the previous value.
        lastScrollOffset = Integer.MAX_VALUE;
    }

    @Override
    public final void onScroll(AbsListView listview, int first, int visible, int total) {
        if (genreFragment.callbacks != null && genreFragment.contentLoaded) {
            int offset = 0;
            View firstChild = listview.getChildAt(0);
            if (firstChild != null) {
                // The offset assumes every row has the first child's height. For example, a row
                // height of 100, first visible position 3 and a top of -40 give 40 + 300 = 340.
                offset = -firstChild.getTop() + listview.getFirstVisiblePosition()
                        * firstChild.getHeight();
            }
            // Offsets within 5 px of the last one fall below this threshold.
            if (Math.abs(offset - lastScrollOffset) >= 5) {
                MediaActionListener listener = genreFragment.callbacks;
            }
            // The offset is stored on every call, so the threshold compares consecutive calls and
            // not total drift.
            lastScrollOffset = offset;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Other scroll states, such as touch scrolling, leave the thumb's visibility unchanged.
        if (supportsFastScroll) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                genreFragment.list.setFastScrollAlwaysVisible(true);
                return;
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                genreFragment.list.setFastScrollAlwaysVisible(false);
                return;
            }
        }
    }
}
