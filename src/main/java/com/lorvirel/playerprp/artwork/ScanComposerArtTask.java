/*
 * Counts and queues composers whose large artwork file is missing, scanning music in the media
 * store on a background thread. It queries distinct non-empty composer values, optionally limited
 * to one folder, builds each expected artwork file name from the composer's key and queues those
 * whose file is absent or empty. The callback gets the number queued, or null when external
 * storage is not mounted or the artwork directory does not exist.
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

public final class ScanComposerArtTask extends AsyncTask<Void, Void, Integer> {

	private final ResultCallback	listener;
	private final Context			context;
	private final String 			folderPath;

	public ScanComposerArtTask(final Context context, final String folderPath, final ResultCallback listener) {
		this.listener = listener;
		this.context = context;
		this.folderPath = folderPath;
	}

	@Override
	protected Integer doInBackground(final Void... ignored) {
		Integer count = 0;
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			final File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Artists");
			if (dir.exists()) {
				Cursor cursor;
				final String where;
				final String[] args;
				// A null folderPath scans all music; otherwise the DATA LIKE clause keeps only
				// files under that folder, with escapeLike applied to the folder before "/%" is
				// appended and backslash declared as the escape character.
				if (folderPath == null) {
					where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +
							MediaStore.Audio.Media.COMPOSER + " != ''";
					args = null;
				} else {
					where = MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\' AND " +
							MediaStore.Audio.Media.IS_MUSIC + "=1 AND " +
							MediaStore.Audio.Media.COMPOSER + " != ''";
					args = new String[] { MusicUtils.escapeLike(folderPath) + "/%" };
				}

				cursor = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { "distinct " + MediaStore.Audio.Media.COMPOSER },
						where, args, null);

				if (cursor != null) {
					final StringBuilder sb = new StringBuilder();

					while (cursor.moveToNext()) {
						final String artistName = cursor.getString(0);
						// Unknown placeholder names and composers with no artwork key are skipped
						// and not counted.
						if (MusicUtils.isUnknown(artistName)) {
							continue;
						}

						final String key = ArtworkHelper.getArtworkKey(null, artistName);
						if (key == null) {
							continue;
						}
						// The builder is reused across rows, so it is cleared first; for key k,
						// with LARGE printing as "LARGE", the name becomes
						// playerpro.composer.k.large.ppo.
						sb.delete(0, sb.length());
						sb.append("playerpro.composer.").append(key).append(".").append(ImageSize.LARGE.toString().toLowerCase())
								.append(".ppo");
						final File f = new File(dir, sb.toString());
						// Queue only composers whose large artwork is missing or empty
						if (!f.exists() || f.length() == 0) {
							// Each queued composer adds one to the count, so the callback learns
							// how many lookups were started.
							ArtworkService.enqueueComposer(artistName, false);
							count += 1;
						}
					}
					cursor.close();
				}
				// Once the directory exists the count is returned even if the query gave a null
				// cursor, in which case it is 0.
				return count;
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(final Integer result) {
		listener.onResult(result);
		super.onPostExecute(result);
	}
}
