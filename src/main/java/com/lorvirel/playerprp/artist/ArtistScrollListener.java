/*
 * Watches scrolling of the artist list. It moves the art preloader's center when the first visible
 * row drifts more than two rows from the last one sent. It also tracks a pixel scroll offset once
 * loading has finished. From JELLY_BEAN on, it shows the fast-scroll handle while flinging and
 * hides it when scrolling stops.
 */
package com.lorvirel.playerprp.artist;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.PlaybackCallback;

final class ArtistScrollListener implements AbsListView.OnScrollListener {
    final ArtistListFragment owner;
	final boolean supportsFastScroll;
	int lastOffset;

	ArtistScrollListener(ArtistListFragment owner) {
        this.owner = owner;
		// Checked once here, so each scroll-state change only reads a field.
		this.supportsFastScroll = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
		// Starting at MAX_VALUE makes the first measured offset differ by far more than 5.
		this.lastOffset = Integer.MAX_VALUE;
	}

	@Override
	public final void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		// owner.lastClickPosition holds the last first-visible row sent. Example: from 10, rows 11
		// and 12 are ignored and 13 sends a new center.
		if (owner.artPreloader != null
				&& Math.abs(firstVisibleItem - owner.lastClickPosition) > 2) {
			owner.lastClickPosition = firstVisibleItem;
			// Division binds first, so the first row at 10 with 8 visible sends 14.
			owner.artPreloader.setPosition(firstVisibleItem + visibleItemCount
					/ 2);
		}

		if (owner.callbacks != null && owner.loadFinished) {
			int scrollOffset = 0;
			final View child = view.getChildAt(0);
			if (child != null) {
				// This assumes every row has the first child's height. Example: first visible 3,
				// rows 100 px tall and top at -40 give 40 + 300 = 340.
				scrollOffset = -child.getTop() + view.getFirstVisiblePosition()
						* child.getHeight();
			}
			if (Math.abs(scrollOffset - lastOffset) >= 5) {
				final PlaybackCallback callbacks = owner.callbacks;
			}
			// Updated on every call, so the 5-pixel comparison is always against the previous
			// event.
			lastOffset = scrollOffset;
		}
	}

	@Override
	@TargetApi(19)
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		if (!supportsFastScroll) {
			return;
		}

		// Show the fast scroll handle only while flinging
		switch (scrollState) {
		// SCROLL_STATE_TOUCH_SCROLL matches no case and keeps the current setting.
		case SCROLL_STATE_IDLE:
			owner.listView.setFastScrollAlwaysVisible(false);
			break;
		case SCROLL_STATE_FLING:
			owner.listView.setFastScrollAlwaysVisible(true);
			break;
		}
	}
}
