package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;

import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Holds at most one artist cursor and closes each one it replaces.
 */
public final class SettingsCursorLoader extends android.support.v4.content.a_2 {
	private final PlayerProSettings settings;
	private final String where;
	private final String columns;
	private final String order;
	private Cursor cursor;

	public SettingsCursorLoader(Context context, PlayerProSettings settings, String where, String columns, String order) {
		super(context);
		this.settings = settings;
		this.columns = columns;
		this.where = where;
		this.order = order;
	}

	// Replaces the held cursor and closes the previous one
	private void swapCursor(Cursor newCursor) {
		if(m()) {
			closeCursor(newCursor);
		}

		Cursor oldCursor = cursor;
		cursor = newCursor;
		if(l()) {
			super.b(newCursor);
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
	public final void a(Object result) {
		Cursor loaded = (Cursor) result;
		super.a(loaded);
		// The cursor passed here is closed after super.a returns.
		closeCursor(loaded);
	}

	@Override
	public final void b(Object result) {
		swapCursor((Cursor) result);
	}

	@Override
	public final Object d() {
		return MusicUtils.queryArtists(j(), settings, where, columns, order);
	}

	@Override
	protected final void g() {
		if(cursor != null) {
			swapCursor(cursor);
		}

		// p() runs when t() is true or no cursor is held yet.
		if(t() || cursor == null) {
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
		// The held cursor is closed and cleared, so the next g() calls p().
		closeCursor(cursor);
		cursor = null;
	}
}
