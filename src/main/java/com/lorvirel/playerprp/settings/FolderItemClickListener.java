/*
 * Handles a tap in the folder list. It reads the row's name from the dialog's current cursor and
 * resolves it against the dialog's folder, or takes the parent for '..'. Only when the result is
 * an existing directory does it switch folders, scroll to the top and restart loader 0, so tapping
 * a file row does nothing.
 */
package com.lorvirel.playerprp.settings;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Opens the clicked folder, or the parent folder for the ".." row.
 */
final class FolderItemClickListener implements AdapterView.OnItemClickListener {
	final MusicFolderPreferenceDialog fragment;

	FolderItemClickListener(MusicFolderPreferenceDialog f) {
		fragment = f;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		fragment.cursor.moveToPosition(position);
		int column = fragment.cursor.getColumnIndexOrThrow("FILE_NAME");
		String fileName = fragment.cursor.getString(column);
		File newFolder;
		if (fileName.equals("..")) {
			newFolder = fragment.folder.getParentFile();
		} else {
			newFolder = new File(fragment.folder, fileName);
		}
		if (newFolder.isDirectory()) {
			fragment.folder = newFolder;
			// Scroll back to the top
			fragment.listView.setSelectionFromTop(0, 0);
			fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
		}
	}
}
