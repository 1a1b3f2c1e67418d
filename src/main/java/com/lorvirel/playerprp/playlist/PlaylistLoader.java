package com.lorvirel.playerprp.playlist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Loads the playlist contents asynchronously.
 */
public final class PlaylistLoader extends AsyncTaskLoader {

	/** Data store */
	private Cursor cursor;

	/** The smart playlist being played */
	private final SmartPlaylist smartPlaylist;

	/** First argument to embed in query. */
	private final String path;

	/** Second argument to embed in query. */
	private final String searchString;

	/**
	 * Creates a loader for the given smart playlist.
	 *
	 * @param context
	 *            The {@link Context} to use
	 * @param smartPlaylist
	 *            The smart playlist to query, or null for an empty result
	 * @param path
	 *            Folder the songs must be in, or null
	 * @param searchString
	 *            Search string to use, or null
	 */
	public PlaylistLoader(Context context, SmartPlaylist smartPlaylist, String path, String searchString) {
		super(context);
		this.path = path;
		this.searchString = searchString;
		this.smartPlaylist = smartPlaylist;
	}

	private void swapCursor(Cursor cursor) {
		if (isReset()) {
			closeCursor(cursor);
			return;
		}
		final Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		if (isStarted()) {
			super.deliverResult(cursor);
		}

		// The old cursor is closed only after the new one is delivered, and not when the same
		// cursor is delivered again, so the consumer never holds a closed cursor.
		if (oldCursor != this.cursor) {
			closeCursor(oldCursor);
		}
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onCanceled(Object cursor) {
		super.onCanceled(cursor);
		// A cancelled load's cursor is never delivered, so it is closed here.
		closeCursor((Cursor) cursor);
	}

	@Override
	public void deliverResult(Object cursor) {
		swapCursor((Cursor) cursor);
	}

	@Override
	public Object loadInBackground() {
		Object cursor;
		// A null playlist yields an empty cursor rather than null.
		if (smartPlaylist != null) {
			Context context = getContext();
			PlayerProSettings settings = PlayerProSettings.forContext(context);
			cursor = smartPlaylist.query(context, settings, path, searchString);
		} else {
			cursor = SmartPlaylist.emptyCursor();
		}
		return cursor;
	}

	@Override
	protected void onStartLoading() {
		// Redeliver the cached cursor at once on restart.
		if (cursor != null) {
			swapCursor(cursor);
		}

		// Reload when content changed while stopped or when nothing is cached yet.
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		cancelLoad();

		// Forgetting the cursor after closing it makes the next start reload.
		closeCursor(cursor);
		cursor = null;
	}
}
