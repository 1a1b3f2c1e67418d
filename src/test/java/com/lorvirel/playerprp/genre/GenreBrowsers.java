/*
 * Test helpers that reach the genre list and grid fragments held in a BrowsingActivity's
 * browsing_content slot. list and grid first run queued main-looper work, then hand the fragment
 * and its adapter to LibraryDrawer.names with the "name" column. showsAlbumPlaceholder waits for
 * the grid's default art and compares its pixels with the skin's scaled placeholder. act points
 * the list fragment's selection at one named row before running handleActionItem, and choose
 * clicks rows of the dialog tagged "AddToPlaylistDialog" by their label.
 */
package com.lorvirel.playerprp.genre;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.LibraryDrawer;

import org.robolectric.shadows.ShadowLooper;

/** Reaches the genre browsers' rows and actions for LibraryBrowsersTest. */
public final class GenreBrowsers {
	public static String list(BrowsingActivity activity) throws InterruptedException {
		// Idling first lets work posted to the main looper reach the fragment before its adapter
		// is read.
		ShadowLooper.idleMainLooper();
		GenreListFragment f = (GenreListFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return LibraryDrawer.names(f, f.adapter, "name");
	}

	public static String grid(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		GenreGridFragment f = (GenreGridFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return LibraryDrawer.names(f, f.adapter, "name");
	}

	/** Whether the grid's art placeholder, once made, is the skin's album placeholder. */
	public static boolean showsAlbumPlaceholder(BrowsingActivity activity) throws InterruptedException {
		grid(activity);
		GenreGridFragment f = (GenreGridFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		// Polls at most 100 times with 50 ms sleeps, about five seconds; if defaultArt is still
		// null, the cast below yields null and getBitmap throws NullPointerException.
		for (int i = 0; i < 100 && f.defaultArt == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Bitmap art = ((BitmapDrawable) f.defaultArt).getBitmap();
		return art.sameAs(f.skinHelper.getScaledAlbumArtPlaceholder(f.artSize));
	}

	/** The row's overflow menu item itemId on the genre, as GenreItemMenuListener runs it. */
	public static boolean act(BrowsingActivity activity, String name, int itemId) {
		GenreListFragment f = (GenreListFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		// Only the first row whose name matches is acted on; with no match nothing is set and the
		// result is false.
		for (int i = 0; i < f.adapter.getCount(); i++) {
			Cursor c = (Cursor) f.adapter.getItem(i);
			if (name.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
				// All four selection fields are set together so they describe the same one-row
				// selection at position i.
				f.selectedGenreId = f.adapter.getItemId(i);
				f.selectedGenreName = name;
				f.selectedIds = new long[] { f.selectedGenreId };
				f.selectedPositions = new int[] { i };
				return f.handleActionItem(itemId);
			}
		}
		return false;
	}

	/** Taps the add-to-playlist dialog's row of the given kind (4: new playlist). */
	public static void choose(BrowsingActivity activity, int kind) {
		ShadowLooper.idleMainLooper();
		android.support.v7.app.AppCompatDialogFragment dialog = (android.support.v7.app.AppCompatDialogFragment)
				activity.getSupportFragmentManager().findFragmentByTag("AddToPlaylistDialog");
		android.widget.ListView rows = ((android.support.v7.app.AlertDialog) dialog.getDialog()).getListView();
		// Any kind but 4 looks for the now-playing row: kind 4 matches the new_playlist string,
		// while kind 0 matches nowplaying_title.
		String label = activity.getString(kind == 4 ? com.lorvirel.playerprp.R.string.new_playlist
				: com.lorvirel.playerprp.R.string.nowplaying_title);
		// The loop does not stop at a match, so every row carrying the label is clicked, each with
		// a null view and its position as the id.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (label.equals(rows.getAdapter().getItem(i))) {
				rows.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
