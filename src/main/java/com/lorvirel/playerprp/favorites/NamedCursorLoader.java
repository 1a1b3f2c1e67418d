/*
 * Runs FavoriteItem.queryItems with the given argument on a background thread and owns the cursor
 * it returns. swapCursor keeps the newest cursor, hands it on while the loader is started and
 * closes the one it replaces. Canceled results are closed, and reset closes the held cursor.
 * onStartLoading redelivers a held cursor and loads again only when none is held or the content
 * has changed.
 */
package com.lorvirel.playerprp.favorites;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

final class NamedCursorLoader extends AsyncTaskLoader {
    private final FavoriteItem source;
    private final String argument;
    private Cursor cursor;

    public NamedCursorLoader(Context context, FavoriteItem source, String argument) {
        super(context);
        this.argument = argument;
        this.source = source;
    }

    /**
     * A result that arrives after reset is closed at once, since nothing will receive it.
     */
    private void swapCursor(Cursor newCursor) {
        if (isReset()) {
            closeCursor(newCursor);
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (isStarted()) {
            super.deliverResult(newCursor);
        }
        // If the old cursor is different than the new cursor,
        // we haven't closed it yet in this method.
        if (oldCursor != cursor) {
            closeCursor(oldCursor);
        }
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final void onCanceled(Object cursor) {
        final Cursor castedCursor = (Cursor) cursor;
        super.onCanceled(castedCursor);
        closeCursor(castedCursor);
    }

    @Override
    public final void deliverResult(Object cursor) {
        swapCursor((Cursor) cursor);
    }

    @Override
    public final Object loadInBackground() {
        return source.queryItems(getContext(), argument);
    }

    @Override
    protected final void onStartLoading() {
        // Redelivers first, so a restarted client sees data without waiting for a new query.
        if (cursor != null) {
            swapCursor(cursor);
        }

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
        cursor = null;
    }
}
