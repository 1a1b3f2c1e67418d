/*
 * Test helpers that reach into the composer list and grid fragments shown in the browsing
 * activity's content area. Two of them return the displayed composer names through
 * LibraryDrawer.names, and one runs an overflow action on a named row.
 */
package com.lorvirel.playerprp.composer;

import android.database.Cursor;

import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.LibraryDrawer;

import org.robolectric.shadows.ShadowLooper;

/** Reaches the composer browsers' rows and actions for LibraryBrowsersTest. */
public final class ComposerBrowsers {
	/**
	 * Idles the main looper first so pending work reaches the fragment before its names are read.
	 * The cast throws if the content area holds another fragment type.
	 */
	public static String list(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ComposerFragment f = (ComposerFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return LibraryDrawer.names(f, f.listAdapter, "composer");
	}

	public static String grid(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ComposerGridFragment f = (ComposerGridFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return LibraryDrawer.names(f, f.adapter, "composer");
	}

	/** The row's overflow menu item itemId on the composer, as ComposerMenuItemClickListener runs it. */
	public static boolean act(BrowsingActivity activity, String name, int itemId) {
		// Fills the fragment's selection fields as a one-row selection before handleActionItem
		// runs. The first row whose composer column equals name wins, and the method returns false
		// when no row matches.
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
