/*
 * Scans the media store for artists with music and queues an artwork download for each one that
 * has no usable large cached image. It runs in the background. The result is the number of artists
 * queued, or null when external storage is not mounted or the artist cache folder does not exist.
 * That value goes to the callback on the main thread.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.model.ImageSize;

import java.io.File;

public final class ArtistCacheScanTask extends AsyncTask {

	private final ResultCallback callback;
	private final Context context;
	private final String folder;

	public ArtistCacheScanTask(Context c, String f, ResultCallback cb) {
		super();
		callback = cb;
		context = c;
		folder = f;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Both this directory and each thumbnail name built below must match where the artwork
			// service stores artist images, or every artist would be queued again on each scan.
			File cacheDir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
			if (cacheDir.exists()) {
				String selection;
				String[] selectionArgs = null;
				// With no folder every music track with a non-empty artist counts. With a folder,
				// the LIKE pattern limits rows to paths under it: for example "/sdcard/Music"
				// becomes "/sdcard/Music/%" after MusicUtils.escapeLike escapes any wildcard
				// characters, matching the ESCAPE clause.
				if (folder == null) {
					selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.Media.ARTIST + " != ''";
				} else {
					selection = MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'" + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1"
							+ " AND " + MediaStore.Audio.Media.ARTIST + " != ''";
					selectionArgs = new String[] { MusicUtils.escapeLike(folder) + "/%" };
				}
				// The distinct projection collapses tracks into one row per artist id and name
				// pair, so an artist with many songs is checked once.
				Cursor cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { "distinct artist_id", "artist" },
						selection, selectionArgs, null);
				int count = 0;
				if (cursor != null) {
					StringBuilder sb = new StringBuilder();
					while (cursor.moveToNext()) {
						long artistId = cursor.getLong(0);
						String artistName = cursor.getString(1);
						// Unknown artist names are skipped, so placeholder artists never trigger a
						// download.
						if (MusicUtils.isUnknown(artistName)) {
							continue;
						}
						// A null key means no cache file name can be built, so the artist is
						// neither checked nor counted.
						String artistKey = ArtworkHelper.getArtworkKey(artistId, artistName);
						if (artistKey != null) {
							// The builder is reused for each row and cleared first. The name is
							// the artist prefix, the key, the lower-cased LARGE size name and the
							// .ppo extension.
							sb.delete(0, sb.length());
							sb.append("playerpro.artist.");
							sb.append(artistKey);
							sb.append(".");
							sb.append(ImageSize.LARGE.toString().toLowerCase());
							sb.append(".ppo");

							File thumbnailFile = new File(cacheDir, sb.toString());
							// A zero-length file counts as missing, so a download that left an
							// empty file is retried.
							if (!thumbnailFile.exists() || (thumbnailFile.exists() && thumbnailFile.length() == 0)) {
								ArtworkService.enqueueArtist(artistId, artistName, false);
								count++;
							}
						}
					}
					cursor.close();
				}
				return Integer.valueOf(count);
			}
		}

		return null;
	}

	@Override
	public final void onPostExecute(Object result) {
		final Integer cnt = (Integer) result;
		callback.onResult(cnt);
		super.onPostExecute(cnt);
	}
}
