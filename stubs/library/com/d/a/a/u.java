/*
 * Stand-in for the DragSortListView library (com.mobeta.android.dslv), which the registry does not
 * serve: DragSortListView.RemoveListener. a(which) is remove(which), a position in the list's
 * adapter without its header rows.
 */
package com.d.a.a;

public interface u {
	void a(int which);
}
