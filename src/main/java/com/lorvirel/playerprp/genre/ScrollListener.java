/*
 * Tracks an approximate scroll offset of the genre grid and toggles fast-scroll visibility. A
 * fling shows the fast-scroll bar permanently; going idle hides it again. Both happen only on SDK
 * 16 and later.
 */
package com.lorvirel.playerprp.genre;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MediaActionListener;

/*package pkg*/ final class ScrollListener implements AbsListView.OnScrollListener {
    final boolean fastScrollEnabled;
    int lastScrollOffset;
    final GenreGridFragment fragment;

	ScrollListener(GenreGridFragment fragment) {
		this.fragment = fragment;
        fastScrollEnabled = Build.VERSION.SDK_INT >= 16;
        // The start value makes the first computed offset differ from it by far more than the
        // 5-pixel threshold.
        lastScrollOffset = Integer.MAX_VALUE;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount)
	{
		// Offsets are ignored until a listener exists and the cursor has loaded.
		if (fragment.listener == null || !fragment.cursorLoaded) {
			return;
		}
		View firstChild = view.getChildAt(0);
		int newOffset;
		if (firstChild == null) {
			newOffset = 0;
		} else {
			// Approximates the offset by assuming every row has the first child's height. Example:
			// first visible position 3, height 100 and top -20 give 3 * 100 + 20 = 320.
			newOffset = view.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
		}
		if (Math.abs(newOffset - lastScrollOffset) >= 5) {
			MediaActionListener listener = fragment.listener;
		}
		lastScrollOffset = newOffset;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (fastScrollEnabled) {
			switch (scrollState) {
				case SCROLL_STATE_FLING: {
					fragment.gridView.setFastScrollAlwaysVisible(true);
					break;
				}
				case SCROLL_STATE_IDLE: {
					fragment.gridView.setFastScrollAlwaysVisible(false);
					break;
				}
			}
		}
	}
}
