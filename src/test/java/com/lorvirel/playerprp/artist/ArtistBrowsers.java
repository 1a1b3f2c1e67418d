/*
 * Reads the artist browsers' rows and runs one artist's menu action for LibraryBrowsersTest. list
 * and grid idle the main looper, take the fragment from browsing_content and pass it with its
 * adapter to LibraryDrawer.names. act fills the list fragment's selection fields for the matching
 * row and calls its action handler.
 */
package com.lorvirel.playerprp.artist;

import android.database.Cursor;

import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.LibraryDrawer;

import org.robolectric.shadows.ShadowLooper;

/** Reaches the artist browsers' rows and actions for LibraryBrowsersTest. */
public final class ArtistBrowsers {
	public static String list(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ArtistListFragment f = (ArtistListFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return LibraryDrawer.names(f, f.adapter, "artist");
	}

	public static String grid(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ArtistGridFragment f = (ArtistGridFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return LibraryDrawer.names(f, f.adapter, "artist");
	}

	/** The row's overflow menu item itemId on the artist name, as ArtistMenuItemListener runs it. */
	public static boolean act(BrowsingActivity activity, String name, int itemId) {
		// act does not wait for rows, so callers run list first; it casts to the list fragment and
		// returns false when no row has the name.
		ArtistListFragment f = (ArtistListFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		for (int i = 0; i < f.adapter.getCount(); i++) {
			Cursor c = (Cursor) f.adapter.getItem(i);
			if (name.equals(c.getString(c.getColumnIndexOrThrow("artist")))) {
				// Id, name, id array and position all describe row i and are set together before
				// the handler reads them.
				f.selectedArtistId = f.adapter.getItemId(i);
				f.selectedArtist = name;
				f.selectedIds = new long[] { f.selectedArtistId };
				f.selectedPositions = new int[] { i };
				return f.handleActionItem(itemId);
			}
		}
		return false;
	}
}
