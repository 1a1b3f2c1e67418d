package com.lorvirel.playerprp.composer;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.lorvirel.playerprp.BrowsingActivity;

import org.robolectric.shadows.ShadowLooper;

/** Reaches the composer browsers' rows and actions for LibraryBrowsersTest. */
public final class ComposerBrowsers {
	/** The adapter's rows once the fragment's list or grid shows them. */
	static String names(Fragment f, ListAdapter adapter) throws InterruptedException {
		for (int i = 0; i < 100 && (adapter == null || adapter.getCount() == 0 || shown(f.getView()) != adapter); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			names.append(names.length() > 0 ? ", " : "").append(c.getString(c.getColumnIndexOrThrow("composer")));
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

	public static String list(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ComposerFragment f = (ComposerFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return names(f, f.listAdapter);
	}

	public static String grid(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ComposerGridFragment f = (ComposerGridFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return names(f, f.adapter2);
	}

	/** The row's overflow menu item itemId on the composer, as ComposerMenuItemClickListener runs it. */
	public static boolean act(BrowsingActivity activity, String name, int itemId) {
		ComposerFragment f = (ComposerFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		for (int i = 0; i < f.listAdapter.getCount(); i++) {
			Cursor c = (Cursor) f.listAdapter.getItem(i);
			if (name.equals(c.getString(c.getColumnIndexOrThrow("composer")))) {
				f.composerId = f.listAdapter.getItemId(i);
				f.composerName = name;
				f.selectedPositions = new int[] { i };
				f.selectedNames = new String[] { name };
				return ComposerFragment.handleActionItem(f, itemId);
			}
		}
		return false;
	}
}
