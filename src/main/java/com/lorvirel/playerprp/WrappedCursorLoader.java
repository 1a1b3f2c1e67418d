/*
 * Runs the standard cursor-loader query with no selection or sort order and wraps any non-null
 * result in a HeaderCursor. An SQLiteException from the query becomes a null result.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * Wraps the cursor loader and returns a HeaderCursor
 */
final class WrappedCursorLoader extends CursorLoader {
	
	public WrappedCursorLoader(Context context, Uri uri, String[] projection) {
		super(context, uri, projection, null, null, null);
	}

	@Override
	public final Cursor loadInBackground() {
		Cursor cursor = null;
		try {
			cursor = super.loadInBackground();
		} catch (SQLiteException e) {
			cursor = null;
		}
		if (cursor != null) {
			cursor = new HeaderCursor(cursor);
		}
		return cursor;
	}
}
