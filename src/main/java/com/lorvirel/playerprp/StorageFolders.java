package com.lorvirel.playerprp;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/** Ensures required folders are present on shared storage. */
public final class StorageFolders {
	/** Cached after the first successful run. */
	private static boolean foldersReady = false;

	/**
	 * Ensures required PlayerPro folders exist on shared storage.
	 *
	 * <p>The result is cached after the first successful run so that subsequent
	 * calls return immediately.
	 *
	 * @return true if all folders were created successfully, false if storage
	 *         is not mounted or on any error.
	 */
	synchronized public static boolean ensureFolders() {
		// Only a fully successful run is cached. After any failure the next call tries everything
		// again.
		if (foldersReady) return true;
		// Unmounted storage returns false without caching, so a later call can succeed.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return false;
		boolean result = true;
		File extStorage = Environment.getExternalStorageDirectory();

		// Main PlayerPro folder
		File folderMain = new File(extStorage, "/PlayerPro/");
		if (!folderMain.exists()) {
			// A failed mkdirs is recorded but does not stop the remaining steps.
			result = folderMain.mkdirs();
		}

		File ppoFile = new File(folderMain, "playerpro.pro");

		OutputStreamWriter ppoStream = null;
		try {
			// FileOutputStream truncates, so this file is rewritten on every uncached run.
			ppoStream = new OutputStreamWriter(new FileOutputStream(ppoFile));
			ppoStream.write("176");
		} catch (Exception ex) {
			Log.e("Folders", "Failed to create ppo file: ", ex);
			result = false;
		} finally {
			// Closed in finally so the stream is released even when the write throws.
			if (ppoStream != null) {
				try {
					ppoStream.close();
				} catch (Exception ignored) {
				}
			}
		}

		// .nomedia so MediaStore does not index our folder contents
		File nmFile = new File(folderMain, ".nomedia");
		if (!nmFile.exists()) {
			try {
				// The result is ignored here. Only an IOException counts as failure.
				nmFile.createNewFile();
			} catch (IOException ex) {
				Log.e("Folders", "Failed to create .nomedia file: ", ex);
				result = false;
			}
		}

		File folderStats = new File(extStorage, "/PlayerPro/Stats");
		// mkdirs returns false for a folder that already exists, so the exists check stops that
		// case from counting as a failure.
		if (!folderStats.exists() && !folderStats.mkdirs()) {
			result = false;
		}

		File folderPlaylists = new File(extStorage, "/PlayerPro/Playlists");
		if (!folderPlaylists.exists() && !folderPlaylists.mkdirs()) {
			result = false;
		}

		File folderAlbums = new File(extStorage, "/PlayerPro/Albums");
		if (!folderAlbums.exists() && !folderAlbums.mkdirs()) {
			result = false;
		}

		File folderArtists = new File(extStorage, "/PlayerPro/Artists");
		if (!folderArtists.exists() && !folderArtists.mkdirs()) {
			result = false;
		}

		File folderGenres = new File(extStorage, "/PlayerPro/Genres");
		if (!folderGenres.exists() && !folderGenres.mkdirs()) {
			result = false;
		}

		File folderCache = new File(extStorage, "/Android/data/com.lorvirel.playerprp/cache/");
		if (!folderCache.exists() && !folderCache.mkdirs()) {
			result = false;
		}

		// Set under the class lock, so concurrent callers never both do the work once it has
		// succeeded.
		foldersReady = result;
		return result;
	}
}
