package com.lorvirel.playerprp.track;

import android.content.Context;
import android.database.Cursor;

/**
 * Loads a {@link TrackIdCursor} over the playback queue.
 */
final class TrackCursorLoader extends android.support.v4.content.a_2 {
	/**
	 * Last delivered cursor. It is closed when a different cursor replaces it, and in i().
	 */
	private Cursor cursor;

	TrackCursorLoader(Context context) {
		super(context);
	}

	/**
	 * If m() is true, the new cursor is closed at once. The previous cursor is closed only if it
	 * differs, so redelivering the same cursor keeps it open.
	 */
	private void swapCursorInternal(Cursor newCursor) {
		if (m()) {
			closeCursor(newCursor);
		}
		final Cursor c = cursor;
		cursor = newCursor;
		if (l()) {
			super.b(newCursor);
		}
		if (c != cursor) {
			closeCursor(c);
		}
	}

	@Override
	public final void a(Object obj) {
		Cursor cursorObj = (Cursor) obj;
		super.a(cursorObj);
		closeCursor(cursorObj);
	}

	private static void closeCursor(Cursor c) {
		if (c != null) {
			c.close();
		}
	}

	@Override
	public final void b(Object arg0) {
		swapCursorInternal((Cursor) arg0);
	}

	@Override
	public final Object d() {
		return new TrackIdCursor(j());
	}

	@Override
	protected final void g() {
		if (cursor != null) {
			swapCursorInternal(cursor);
		}
		// A cached cursor is redelivered first. p() runs when t() is true or nothing has been
		// delivered yet.
		if (t() || cursor == null) {
			p();
		}
	}

	@Override
	protected final void h() {
		o();
	}

	@Override
	protected final void i() {
		super.i();
		o();
		closeCursor(cursor);
		this.cursor = null;
	}
}
