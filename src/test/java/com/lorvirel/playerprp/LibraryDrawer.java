package com.lorvirel.playerprp;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import org.robolectric.shadows.ShadowLooper;

/** Taps a browser's row in the library screen's drawer and reads the rows it shows, for the browsers' tests. */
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

	/** The column of the adapter's rows once the fragment's list or grid shows them. */
	public static String names(Fragment f, ListAdapter adapter, String column) throws InterruptedException {
		for (int i = 0; i < 100 && (adapter == null || adapter.getCount() == 0 || shown(f.getView()) != adapter); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			names.append(names.length() > 0 ? ", " : "").append(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return names.toString();
	}

	private static ListAdapter shown(View v) {
		if (v instanceof AbsListView) return ((AbsListView) v).getAdapter();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListAdapter a = shown(((ViewGroup) v).getChildAt(i));
				if (a != null) return a;
			}
		}
		return null;
	}
}
