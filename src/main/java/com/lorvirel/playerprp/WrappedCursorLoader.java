package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.v4.content.f;

/**
 * Wraps the cursor loader and returns a HeaderCursor
 */
final class WrappedCursorLoader extends f {
	
	public WrappedCursorLoader(Context context, Uri uri, String[] projection) {
		super(context, uri, projection, null, null, null);
	}

	@Override
	public final Object d() {
		return f();
	}
	
	/**
	 * Returns null instead of throwing on SQLiteException; any other result is wrapped in
	 * HeaderCursor.
	 */
	@Override
	public final Cursor f() {
		Cursor cursor = null;
		try {
			cursor = super.f();
		} catch (SQLiteException e) {
			cursor = null;
		}
		if (cursor != null) {
			cursor = new HeaderCursor(cursor);
		}
		return (Cursor)cursor;
	}
}
