/*
 * Holds the arguments of one content query so that it can run at once through query, or later
 * through the CursorLoader from createLoader. Both pass all five fields unchanged, and since the
 * fields are public and mutable, changes made before a call take effect.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

public final class QueryParams {
	public Uri uri;
	public String[] projection;
	public String selection;
	public String[] selectionArgs;
	public String sortOrder;

	public QueryParams(Uri uri, String[] projection, String selection,
					   String[] selectionArgs, String sortOrder) {
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
	}

	public final Cursor query(Context context) {
		return MusicUtils.query(context, this.uri, this.projection, this.selection, this.selectionArgs,
				this.sortOrder);
	}

	public final Loader createLoader(Context context) {
		return new CursorLoader(context, this.uri, this.projection, this.selection, this.selectionArgs,
				this.sortOrder);
	}
}
