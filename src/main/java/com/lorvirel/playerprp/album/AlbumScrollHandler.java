/*
 * Watches album-list scrolling. Once the first visible row has moved more than four rows, it
 * recenters the artwork preloader. On API 16 and above it shows the fast-scroll thumb while
 * flinging and hides it at rest. It also keeps an estimated pixel offset in lastOffset.
 */
package com.lorvirel.playerprp.album;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lorvirel.playerprp.MusicPlaybackListener;

final class AlbumScrollHandler implements AbsListView.OnScrollListener {
	final AlbumFragment owner;
	final boolean supportsFastScroll;
	int lastOffset;

	AlbumScrollHandler(AlbumFragment owner) {
	    this.owner = owner;
	    this.supportsFastScroll = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	    // Starts at Integer.MAX_VALUE so that the first computed offset always differs from it.
	    this.lastOffset = Integer.MAX_VALUE;
	}
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	
	    if (owner.artPreloader != null) {
	        // For example, with listPosition 10, scrolling to 14 does nothing. Scrolling to 15
	        // records 15 and preloads around 15 + visibleItemCount/2, the middle of the screen.
	        if (Math.abs(firstVisibleItem - owner.listPosition) > 4) {
	            owner.listPosition = firstVisibleItem;
	            owner.artPreloader.setPosition(firstVisibleItem + (visibleItemCount / 2));
	        }
	    }

		if (owner.callbacks != null && owner.cursorLoaded) {
			int pos = 0;
		    int offset = 0;
		    View child = view.getChildAt(0);
		    if (child != null) {                
		        pos = view.getFirstVisiblePosition();
		        // Assumes every row is as tall as the first visible one. For example, row 3 with
		        // height 100 and top -40 gives 40 + 300 = 340.
		        offset = -child.getTop() + (pos * child.getHeight());
		    }
		    if (Math.abs(offset - lastOffset) >= 5) {
		    	MusicPlaybackListener listener = owner.callbacks;
		    }
		    lastOffset = offset;
		}
    }
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (supportsFastScroll) {
	        // Only the idle and fling states change the thumb. Touch scrolling leaves it as it
	        // was.
	        switch (scrollState) {
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	            	owner.listView.setFastScrollAlwaysVisible(false);
	                break;
	            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	            	owner.listView.setFastScrollAlwaysVisible(true);
	                break;
	        }
        }
    }
}
