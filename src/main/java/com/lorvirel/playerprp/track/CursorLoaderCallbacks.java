/*
 * Connects the fragment's loader to its list. A query loader is built from the fragment's activity
 * and current filter, the finished cursor is handed to the fragment, and on reset the adapter's
 * cursor is replaced with null so the old one is no longer used. The loader id and the Bundle are
 * ignored, so every loader served here runs the same query.
 */
package com.lorvirel.playerprp.track;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;

final class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final QueryListFragment fragment;

    CursorLoaderCallbacks(final QueryListFragment fragment) {
        this.fragment = fragment;
    }

    public final Loader onCreateLoader(final int id, final Bundle bundle) {
        return MusicUtils.createQueryLoader(this.fragment.activity, this.fragment.filter);
    }

    public final void onLoadFinished(final Loader loader, final Object o) {
        fragment.onCursorLoaded((Cursor) o);
    }

    public final void onLoaderReset(final Loader loader) {
        this.fragment.adapter.swapCursor(null);
    }
}
