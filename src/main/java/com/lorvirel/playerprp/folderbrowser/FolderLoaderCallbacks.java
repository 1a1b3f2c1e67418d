package com.lorvirel.playerprp.folderbrowser;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.FileCursorLoader;
import com.lorvirel.playerprp.MusicUtils;

final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final FolderListFragment browser;

    FolderLoaderCallbacks(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The selection is rebuilt from currentFolder each time a loader is created. Changing the
        // folder therefore needs restartLoader.
        String selection = MusicUtils.getTrackSortOrder(browser.settings, null, null, null, browser.currentFolder
                .getAbsolutePath(), null, null);
        // The folder, root, filter and sort order are read only here. Changing any of them later
        // has no effect until the loader is restarted.
        return new FileCursorLoader(browser.activity, browser.currentFolder, browser.rootFolder, browser.filter, selection, browser.sortAscending);
    }

    @Override
    public final void onLoadFinished(Loader loader,
            Object cursor) {
        // This assumes the loader delivers a Cursor; any other type fails the cast.
        browser.swapCursor((Cursor) cursor);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need it not to use the cursor
        // after that.
        browser.adapter.swapCursor(null);
    }
}
