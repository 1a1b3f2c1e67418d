/*
 * Receives swipe-dismiss callbacks from the list-animations library and passes each dismissed
 * position, in the array's order, to the adapter's removeFavorite.
 */
package com.lorvirel.playerprp;

import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

/** 
 * Callback for dismissing items; forwards each position to the SlidingMenuAdapter.
 */
final class DismissAdapter implements OnDismissCallback {
	
	final SlidingMenuAdapter adapter;
	
	DismissAdapter(SlidingMenuAdapter owner) {
		adapter = owner;
	}

	@Override
	public final void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
		for(int i : reverseSortedPositions) { 
			adapter.removeFavorite(i);
		}
	} 
}
