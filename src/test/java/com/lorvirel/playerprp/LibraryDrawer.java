package com.lorvirel.playerprp;

import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** Taps a browser's row in the library screen's drawer, for the browsers' tests. */
public final class LibraryDrawer {
	public static void choose(BrowsingActivity activity, int tab) {
		for (int i = 0; i < activity.listAdapter.getCount(); i++) {
			if (activity.listAdapter.getContentId(i) == tab) {
				View row = activity.listAdapter.getView(i, null, activity.listView);
				activity.listView.performItemClick(row, i, activity.listAdapter.getItemId(i));
			}
		}
		ShadowLooper.idleMainLooper();
		// The drawer has closed (its animation does not run here): the chosen browser shows its rows.
		new BrowsingDrawerCloseListener(activity).a();
		ShadowLooper.idleMainLooper();
	}
}
