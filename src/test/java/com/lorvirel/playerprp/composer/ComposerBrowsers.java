package com.lorvirel.playerprp.composer;

import android.database.Cursor;
import android.widget.ListAdapter;

import com.lorvirel.playerprp.BrowsingActivity;

import org.robolectric.shadows.ShadowLooper;

/** Reaches the composer browsers' rows and actions for LibraryBrowsersTest. */
public final class ComposerBrowsers {
	static String names(ListAdapter adapter) throws InterruptedException {
		for (int i = 0; i < 100 && (adapter == null || adapter.getCount() == 0); i++) {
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

	public static String list(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		return names(((ComposerFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content)).listAdapter);
	}

	public static String grid(BrowsingActivity activity) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		return names(((ComposerGridFragment) activity.getSupportFragmentManager().findFragmentById(com.lorvirel.playerprp.R.id.browsing_content)).adapter2);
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
