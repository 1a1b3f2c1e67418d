package com.lorvirel.playerprp.artist;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.lorvirel.playerprp.BrowsingActivity;

import org.robolectric.shadows.ShadowLooper;

/** Reaches the artist browsers' rows and actions for LibraryBrowsersTest. */
public final class ArtistBrowsers {
	/** The adapter's rows once the fragment's list or grid shows them. */
	static String names(Fragment f, ListAdapter adapter) throws InterruptedException {
		for (int i = 0; i < 100 && (adapter == null || adapter.getCount() == 0 || shown(f.getView()) != adapter); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			names.append(names.length() > 0 ? ", " : "").append(c.getString(c.getColumnIndexOrThrow("artist")));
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
		ArtistListFragment f = (ArtistListFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return names(f, f.adapter);
	}

	public static String grid(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		ArtistGridFragment f = (ArtistGridFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		return names(f, f.adapter6);
	}

	/** The row's overflow menu item itemId on the artist name, as ArtistMenuItemListener runs it. */
	public static boolean act(BrowsingActivity activity, String name, int itemId) {
		ArtistListFragment f = (ArtistListFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content);
		for (int i = 0; i < f.adapter.getCount(); i++) {
			Cursor c = (Cursor) f.adapter.getItem(i);
			if (name.equals(c.getString(c.getColumnIndexOrThrow("artist")))) {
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
