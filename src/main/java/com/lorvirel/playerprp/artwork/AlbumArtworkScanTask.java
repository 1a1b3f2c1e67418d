/*
 * Scans the device's music library in the background so that album art gets checked for each
 * album. It queries MediaStore for music rows, limited to files under folderPath when one is
 * given, sorted by album_key. It calls AlbumArtHelper.hasAlbumArt once for each new album id, and
 * always returns TRUE.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;

public final class AlbumArtworkScanTask extends AsyncTask<Void[], Void, Boolean> {

	private final Context context;
	private final String folderPath;

	/**
	 * Constructor of <code>AlbumArtworkScanTask</code>
	 * 
	 * @param context The {@link Context} to use
	 */
	public AlbumArtworkScanTask(Context context, String folderPath) {
		this.context = context;
		this.folderPath = folderPath;
	}

	private Boolean cacheAlbumArt() {
		try {
			final Cursor cursor;
			final String[] whereArgs;
			if (folderPath == null) {
				whereArgs = null;
				cursor = MusicUtils.query(
						context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DATA,
						MediaStore.Audio.AudioColumns.ALBUM,
				}, "is_music=1", null, "album_key");
			} else {
				// The escaped folder path followed by "/%" matches every file below that folder,
				// including subfolders; for example "/sdcard/Music" becomes "/sdcard/Music/%".
				whereArgs = new String[] { MusicUtils.escapeLike(folderPath) + "/%" };
				cursor = MusicUtils.query(
						context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DATA,
						MediaStore.Audio.AudioColumns.ALBUM,
				}, "_data LIKE ? ESCAPE '\\' AND is_music=1", whereArgs, "album_key");
			}
			if (cursor != null) {
				// -1 marks that no album has been scanned yet, so the first row always counts as
				// new.
				long currentId = -1;
				int count = 0;
				if (cursor.moveToFirst()) {
					// Scan at most 600 albums
					do {
						try {
							long albumId = cursor.getLong(0);
							// Rows of the same album are adjacent after sorting, so each run of
							// rows is scanned once. Scanning stops after 600 albums or on
							// cancellation.
							if (albumId != currentId) {
								String path = cursor.getString(1);
								// A null path leaves currentId unchanged, so the next row of that
								// album is tried.
								if (path != null) {
									AlbumArtHelper.hasAlbumArt(path, albumId);
									currentId = albumId;
									count++;
								}
							}
						} catch (Exception e) {
						}
					} while (cursor.moveToNext() && count < 600 && !isCancelled());
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Failed to load album unknown: ", e);
		}
		return Boolean.TRUE;
	}

	@Override
	protected Boolean doInBackground(Void[]... params) {
		return cacheAlbumArt();
	}

}
