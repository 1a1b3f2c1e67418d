package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;

import com.lorvirel.playerprp.settings.PlayerProSettings;

/**
 * Holds at most one composer cursor and closes each one it replaces.
 */
public final class SettingsSongLoader extends android.support.v4.content.a_2 {
	private final PlayerProSettings settings;
	private final String sortOrder;
	private final String selection;
	private Cursor cursor;

	public SettingsSongLoader(Context context, PlayerProSettings settings, String sortOrder, String selection) {
		super(context);
		this.settings = settings;
		this.sortOrder = sortOrder;
		this.selection = selection;
	}

	// Replaces the held cursor and closes the previous one
	private void swapCursor(Cursor newCursor) {
		if(this.m()) {
			closeCursor(newCursor);
		}

		Cursor oldCursor = this.cursor;
		this.cursor = newCursor;
		if(this.l()) {
			super.b(newCursor);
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
	public final void a(Object result) {
		Cursor loaded = (Cursor) result;
		super.a(loaded);
		// The cursor passed here is closed after super.a returns.
		closeCursor(loaded);
	}

	@Override
	public final void b(Object result) {
		this.swapCursor((Cursor) result);
	}

	@Override
	public final Object d() {
		return MusicUtils.queryComposers(this.j(), this.settings, this.sortOrder, this.selection);
	}

	@Override
	protected final void g() {
		if(this.cursor != null) {
			this.swapCursor(this.cursor);
		}

		// p() runs when t() is true or no cursor is held yet.
		if(this.t() || this.cursor == null) {
			this.p();
		}

	}

	@Override
	protected final void h() {
		this.o();
	}

	@Override
	protected final void i() {
		super.i();
		this.o();
		// The held cursor is closed and cleared, so the next g() calls p().
		closeCursor(this.cursor);
		this.cursor = null;
	}
}
