package com.lorvirel.playerprp;

import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.c.b;

/** 
 * Callback for dismissing items; forwards each position to the SlidingMenuAdapter.
 */
final class DismissAdapter implements b {
	
	final SlidingMenuAdapter adapter;
	
	DismissAdapter(SlidingMenuAdapter owner) {
		adapter = owner;
	}

	@Override
	public final void a(ViewGroup listView, int[] reverseSortedPositions) {
		// With positions in descending order, each removal leaves the positions still to be
		// removed unchanged.
		for(int i : reverseSortedPositions) { 
			adapter.removeFavorite(i);
		}
	} 
}
