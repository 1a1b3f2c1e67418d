/*
 * Stand-in for the DragSortListView library (com.mobeta.android.dslv), which the registry does not
 * serve: DragSortListView, a ListView whose rows are moved by dragging their handle (the drop
 * listener gets the old and new position) and removed by flinging the handle sideways (the remove
 * listener gets the position). Positions leave out the header rows. The touches are read by the
 * float view manager, the controller a_2, which the app also sets as the list's touch listener.
 */
package com.d.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class e extends ListView {

	private boolean dragEnabled = true;
	private p dropListener;
	private u removeListener;
	private a_2 floatViewManager;

	public e(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDropListener(p listener) {
		dropListener = listener;
	}

	public void setRemoveListener(u listener) {
		removeListener = listener;
	}

	public void setFloatViewManager(a_2 manager) {
		floatViewManager = manager;
	}

	/** Ends a drag of the row at list position from, let go over list position to. */
	final void drop(int from, int to) {
		int headers = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		to = Math.max(headers, Math.min(to, last));
		if (dropListener != null && from != to) {
			dropListener.a(from - headers, to - headers);
		}
	}

	/** Removes the row at list position which, flung off the list. */
	final void remove(int which) {
		if (removeListener != null) {
			removeListener.a(which - getHeaderViewsCount());
		}
	}
}
