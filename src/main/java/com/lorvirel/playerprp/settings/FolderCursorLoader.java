/*
 * Queries the media store in the background for music and podcast files under one folder. It turns
 * the results into a matrix cursor with an optional '..' row, then the immediate subfolders, then
 * the direct files, each group sorted by lowercase name. The lifecycle methods keep one cached
 * cursor, redeliver it on restart, and close any cursor that is replaced, cancelled or delivered
 * after reset.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.lorvirel.playerprp.MusicUtils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Custom loader for the music root folder.  We load all music files that start with the folder,
 * then filter them down to just the files in the folder with the folders themselves added in
 * before the files.
 */
public final class FolderCursorLoader extends AsyncTaskLoader {
	private Cursor cursor;
	private final File folder;

	private static final String[] AUDIO_PROJECTION = {
			MediaStore.Audio.Media._ID, 
			MediaStore.Audio.Media.DATA
	};

	private static final String[] FOLDER_PROJECTION = {
			MediaStore.Audio.Media._ID, 
			MediaStore.Audio.Media.DATA, 
			"FILE_NAME", 
			"FILE_TYPE"
	};

	public FolderCursorLoader(Context context, File folder) {
		super(context);
		this.folder = folder;
	}

	@Override
	public final Object loadInBackground() {
		String path = folder.getPath();
		// The trailing separator makes the LIKE prefix match only paths inside the folder; for
		// example, /music/ does not match /musicx/song.mp3.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		// The path goes through MusicUtils.escapeLike before the % wildcard is appended, pairing
		// with the backslash ESCAPE clause in the query.
		String[] args = {MusicUtils.escapeLike(path) + "%"};
		Cursor audio = MusicUtils.query(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_PROJECTION,
				"_data LIKE ? ESCAPE '\\' AND (is_music=1 OR is_podcast=1)", args, null);
		MatrixCursor converted;
		path = folder.getPath();
		converted = new MatrixCursor(FOLDER_PROJECTION);
		// A root folder has no parent, so it gets no '..' row. That row's id is 0 and its path is
		// null.
		if (folder.getParentFile() != null) {
			converted.addRow(new Object[] {0l, null, "..", "PARENT_FOLDER"});
		}
		// A failed query still returns the '..' row, so the user can navigate up.
		if (audio == null) {
			return converted;
		}
		int lastIndex, index;
		// lastIndex is where a child name starts in each matched path. For folder /music it is 7,
		// just past /music/.
		if (path.endsWith(File.separator)) {
			lastIndex = path.length();
		} else {
			lastIndex = path.length() + 1;
		}
		int cursorIndex = audio.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		TreeMap<String, Object[]> folders = new TreeMap<>();
		TreeMap<String, Object[]> files = new TreeMap<>();
		while (audio.moveToNext()) {
			String currentPath = audio.getString(cursorIndex);
			// A separator after the child name means the file lies deeper, so only the first
			// segment is kept as a subfolder. For example, /music/Rock/a.mp3 yields folder Rock
			// with path /music/Rock.
			index = currentPath.indexOf(File.separatorChar, lastIndex);
			if (index != -1) {
				String name = currentPath.substring(lastIndex, index);
				String compareName = name.toLowerCase();
				// Names are keyed in lowercase. Subfolders that differ only in case collapse into
				// the first one seen, and a file with the same lowercase name replaces an earlier
				// one.
				if (folders.get(compareName) == null) {
					currentPath = currentPath.substring(0, index);
					// Ids are the cursor position plus one, which keeps them apart from the '..'
					// row's 0.
					folders.put(compareName, new Object[] {(long) (audio.getPosition() + 1), currentPath, name, "FOLDER"});
				}
			} else {
				String name = currentPath.substring(lastIndex);
				String compareName = name.toLowerCase();
				files.put(compareName, new Object[] {(long) (audio.getPosition() + 1), currentPath, name, "AUDIO_FILE"});
			}
		}
		// Folders are added before files, each group in TreeMap key order.
		for (Map.Entry<String, Object[]> entry : folders.entrySet()) {
			converted.addRow(entry.getValue());
		}
		for (Map.Entry<String, Object[]> entry : files.entrySet()) {
			converted.addRow(entry.getValue());
		}
		audio.close();
		return converted;
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public final void onCanceled(Object obj) {
		Cursor data = (Cursor) obj;
		super.onCanceled(data);

		// Close the data that is no longer needed
		closeCursor(data);
	}

	@Override
	public final void deliverResult(Object data) {
		swapCursor((Cursor) data);
	}

	private void swapCursor(Cursor data) {
		// A reset loader must hold no cursor, so a result arriving late is closed at once.
		if (isReset()) {
			closeCursor(data);
			return;
		}
		Cursor old = cursor;
		cursor = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (old != cursor) {
			// Only close old if it's different from the new data
			closeCursor(old);
		}
	}

	@Override
	protected final void onStartLoading() {
		// Redelivers the cached cursor so a restarted caller gets data without waiting for a new
		// load.
		if (cursor != null) {
			swapCursor(cursor);
		}

		// Load again when nothing is loaded yet or the content changed
		if (takeContentChanged() || (cursor == null)) {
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
