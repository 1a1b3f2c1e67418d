/*
 * Stand-in for the DragSortListView library (com.mobeta.android.dslv), which the registry does not
 * serve: DragSortItemView, the frame a drag-sort list may put around a row. This stand-in's list
 * shows its rows as they are, so the app's check for it finds none.
 */
package com.d.a.a;

import android.content.Context;
import android.widget.FrameLayout;

public class c extends FrameLayout {
	public c(Context context) {
		super(context);
	}
}
