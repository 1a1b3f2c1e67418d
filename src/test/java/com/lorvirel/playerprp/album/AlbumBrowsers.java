package com.lorvirel.playerprp.album;

import android.database.Cursor;

import com.lorvirel.playerprp.BrowsingActivity;
import com.lorvirel.playerprp.R;

import org.robolectric.shadows.ShadowLooper;

/** Runs an album list's actions for tests outside the album package. */
public final class AlbumBrowsers {
	/** The album's overflow menu item itemId, as AlbumMenuItemListener runs it; false without the album. */
	public static boolean act(BrowsingActivity activity, String album, int itemId) throws InterruptedException {
		AlbumFragment f = (AlbumFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browsing_content);
		for (int i = 0; i < 100 && (f.adapter == null || f.adapter.getCount() == 0); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		for (int i = 0; i < f.adapter.getCount(); i++) {
			Cursor c = (Cursor) f.adapter.getItem(i);
			if (album.equals(c.getString(c.getColumnIndexOrThrow("album")))) {
				f.selectedPositions = new int[] { i };
				f.selectedAlbumIds = new long[] { f.adapter.getItemId(i) };
				return AlbumFragment.handleActionItem(f, itemId);
			}
		}
		return false;
	}
}
