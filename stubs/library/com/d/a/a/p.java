/*
 * Stand-in for the DragSortListView library (com.mobeta.android.dslv), which the registry does not
 * serve: DragSortListView.DropListener. a(from, to) is drop(from, to), positions in the list's
 * adapter without its header rows.
 */
package com.d.a.a;

public interface p {
	void a(int from, int to);
}
