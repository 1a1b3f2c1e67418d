package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Holds at most one artist cursor and closes each one it replaces.
 */
public final class SettingsCursorLoader extends AsyncTaskLoader {
	private final PlayerProSettings settings;
	private final String genreId;
	private final String filter;
	private final String musicFolder;
	private Cursor cursor;

	public SettingsCursorLoader(Context context, PlayerProSettings settings, String genreId, String filter, String musicFolder) {
		super(context);
		this.settings = settings;
		this.filter = filter;
		this.genreId = genreId;
		this.musicFolder = musicFolder;
	}

	// Replaces the held cursor and closes the previous one
	private void swapCursor(Cursor newCursor) {
		if(isReset()) {
			closeCursor(newCursor);
			return;
		}

		Cursor oldCursor = cursor;
		cursor = newCursor;
		if(isStarted()) {
			super.deliverResult(newCursor);
		}

		// The old cursor is closed only when it differs, so redelivering the held cursor keeps it
		// open.
		if(oldCursor != cursor) {
			closeCursor(oldCursor);
		}

	}

	private static void closeCursor(Cursor target) {
		if(target != null) {
			target.close();
		}

	}

	@Override
	public final void onCanceled(Object result) {
		Cursor loaded = (Cursor) result;
		super.onCanceled(loaded);
		// The cursor passed here is closed after super.onCanceled returns.
		closeCursor(loaded);
	}

	@Override
	public final void deliverResult(Object result) {
		swapCursor((Cursor) result);
	}

	@Override
	public final Object loadInBackground() {
		return MusicUtils.queryArtists(getContext(), settings, genreId, filter, musicFolder);
	}

	@Override
	protected final void onStartLoading() {
		if(cursor != null) {
			swapCursor(cursor);
		}

		// forceLoad() runs when takeContentChanged() is true or no cursor is held yet.
		if(takeContentChanged() || cursor == null) {
			forceLoad();
		}

	}

	@Override
	protected final void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected final void onReset() {
		super.onReset();
		cancelLoad();
		// The held cursor is closed and cleared, so the next onStartLoading() calls forceLoad().
		closeCursor(cursor);
		cursor = null;
	}
}
