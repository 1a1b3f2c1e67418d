/*
 * Manages the same cursor lifecycle as NamedCursorLoader, but the background query is
 * FavoriteItem.queryWithFilters with the three filters given at construction. Results flow through
 * swapCursor: the newest cursor is kept and delivered while the loader is started, and replaced or
 * canceled cursors are closed. onReset closes the held cursor. onStartLoading re-sends a held
 * cursor and forces a new load when none is held or a content change was flagged.
 */
package com.lorvirel.playerprp.favorites;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public final class QueryCursorLoader extends AsyncTaskLoader {
    private final String primaryFilter;
    private final String secondaryFilter;
    private final String tertiaryFilter;
    private final FavoriteItem source;
    private Cursor cursor;

    public QueryCursorLoader(final Context context, final FavoriteItem source,
            final String primaryFilter, final String secondaryFilter, final String tertiaryFilter) {
        super(context);
        this.primaryFilter = primaryFilter;
        this.secondaryFilter = secondaryFilter;
        this.source = source;
        this.tertiaryFilter = tertiaryFilter;
    }

    /**
     * A reset loader closes late results instead of storing them.
     */
    private void swapCursor(final Cursor newCursor) {
        if (isReset()) {
            closeCursor(newCursor);
            return;
        }
        final Cursor oldCursor = cursor;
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

    private static void closeCursor(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    @Override
    public final void onCanceled(final Object data) {
        final Cursor castedCursor = (Cursor) data;
        super.onCanceled(castedCursor);
        closeCursor(castedCursor);
    }

    @Override
    public final void deliverResult(final Object data) {
        swapCursor((Cursor) data);
    }

    @Override
    public final Object loadInBackground() {
        // Without a source, FavoriteItem.emptyCursor() is returned instead of running a query.
        if (source != null) {
            return source.queryWithFilters(getContext(), primaryFilter, secondaryFilter, tertiaryFilter);
        }
        return FavoriteItem.emptyCursor();
    }

    @Override
    protected final void onStartLoading() {
        if (cursor != null) {
            swapCursor(cursor);
        }

        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        // Stopping cancels any running load; the held cursor stays for the next start.
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        // Cancels any load, then closes and forgets the held cursor, so a later start loads
        // afresh.
        super.onReset();
        cancelLoad();
        closeCursor(cursor);
        cursor = null;
    }
}
