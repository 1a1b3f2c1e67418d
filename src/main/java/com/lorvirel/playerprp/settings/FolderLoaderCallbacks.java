/*
 * Connects the dialog's loader 0 to FolderCursorLoader. Each creation reads the dialog's current
 * folder, so restartLoader after a folder change loads the new one. Finished cursors go to
 * setCursor, and a reset empties the adapter.
 */
package com.lorvirel.playerprp.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Loads the contents of the current folder into the dialog's list.
 */
final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final MusicFolderPreferenceDialog fragment;

	FolderLoaderCallbacks(MusicFolderPreferenceDialog f) {
		fragment = f;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new FolderCursorLoader(fragment.getActivity(), fragment.folder);
	}


	@Override
	public void onLoadFinished(Loader loader, Object obj) {
		Cursor data = (Cursor) obj;
		fragment.setCursor(data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		fragment.adapter.swapCursor(null);
	}
}
