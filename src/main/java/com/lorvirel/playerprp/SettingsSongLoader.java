package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Holds at most one composer cursor and closes each one it replaces.
 */
public final class SettingsSongLoader extends AsyncTaskLoader {
	private final PlayerProSettings settings;
	private final String filter;
	private final String musicFolder;
	private Cursor cursor;

	public SettingsSongLoader(Context context, PlayerProSettings settings, String filter, String musicFolder) {
		super(context);
		this.settings = settings;
		this.filter = filter;
		this.musicFolder = musicFolder;
	}

	// Replaces the held cursor and closes the previous one
	private void swapCursor(Cursor newCursor) {
		if(this.isReset()) {
			closeCursor(newCursor);
			return;
		}

		Cursor oldCursor = this.cursor;
		this.cursor = newCursor;
		if(this.isStarted()) {
			super.deliverResult(newCursor);
		}

		// The old cursor is closed only when it differs, so redelivering the held cursor keeps it
		// open.
		if(oldCursor != this.cursor) {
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
		this.swapCursor((Cursor) result);
	}

	@Override
	public final Object loadInBackground() {
		return MusicUtils.queryComposers(this.getContext(), this.settings, this.filter, this.musicFolder);
	}

	@Override
	protected final void onStartLoading() {
		if(this.cursor != null) {
			this.swapCursor(this.cursor);
		}

		// forceLoad() runs when takeContentChanged() is true or no cursor is held yet.
		if(this.takeContentChanged() || this.cursor == null) {
			this.forceLoad();
		}

	}

	@Override
	protected final void onStopLoading() {
		this.cancelLoad();
	}

	@Override
	protected final void onReset() {
		super.onReset();
		this.cancelLoad();
		// The held cursor is closed and cleared, so the next onStartLoading() calls forceLoad().
		closeCursor(this.cursor);
		this.cursor = null;
	}
}
