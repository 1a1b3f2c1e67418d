package com.lorvirel.playerprp.track;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a {@link TrackIdCursor} over the playback queue.
 */
final class TrackCursorLoader extends AsyncTaskLoader {
	/**
	 * Last delivered cursor. It is closed when a different cursor replaces it, and in onReset().
	 */
	private Cursor cursor;

	TrackCursorLoader(Context context) {
		super(context);
	}

	/**
	 * If isReset() is true, the new cursor is closed at once. The previous cursor is closed only if it
	 * differs, so redelivering the same cursor keeps it open.
	 */
	private void swapCursorInternal(Cursor newCursor) {
		if (isReset()) {
			closeCursor(newCursor);
			return;
		}
		final Cursor c = cursor;
		cursor = newCursor;
		if (isStarted()) {
			super.deliverResult(newCursor);
		}
		if (c != cursor) {
			closeCursor(c);
		}
	}

	@Override
	public final void onCanceled(Object obj) {
		Cursor cursorObj = (Cursor) obj;
		super.onCanceled(cursorObj);
		closeCursor(cursorObj);
	}

	private static void closeCursor(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	@Override
	public final void deliverResult(Object arg0) {
		swapCursorInternal((Cursor) arg0);
	}

	@Override
	public final Object loadInBackground() {
		return new TrackIdCursor(getContext());
	}

	@Override
	protected final void onStartLoading() {
		if (cursor != null) {
			swapCursorInternal(cursor);
		}
		// A cached cursor is redelivered first. forceLoad() runs when takeContentChanged() is true or nothing has been
		// delivered yet.
		if (takeContentChanged() || cursor == null) {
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
		closeCursor(cursor);
		this.cursor = null;
	}
}
