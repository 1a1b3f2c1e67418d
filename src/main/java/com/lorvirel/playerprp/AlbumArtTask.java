/*
 * Builds, in the background, an artwork mosaic plus the track count and total duration for one
 * track list: all music, a smart playlist or a regular playlist, chosen by the value of id. Counts
 * go to PlaylistMemberCache and the bitmap to ArtworkCache under key and id. The listener then
 * gets true, or false when the list could not be queried.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.playlist.PlaylistMemberCache;
import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.playlist.SmartPlaylist;

final class AlbumArtTask extends AsyncTask {
	final long id;

	final Context context;

	final String key;

	final String selection;

	final android.graphics.Bitmap.Config config;
	final int size;

	final ResultCallback listener;

	AlbumArtTask(long id, Context context,
				 String key, String selection, android.graphics.Bitmap.Config config, int size,
				 ResultCallback listener) {
		this.id = id;
		this.context = context;
		this.key = key;
		this.selection = selection;
		this.config = config;
		this.size = size;
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		Cursor cursor;
		// Id -6 covers every music track
		if(this.id == -6L) {
			cursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
							"album_id", "duration"}, "is_music=1", null, "title_key");
		} else if(this.id < 0L) {
			SmartPlaylist playlist = PlaylistStore.getInstance(this.context).findPlaylist(this.key,
					(int)this.id);
			// With no smart playlist found, the listener gets false and nothing is cached.
			if(playlist == null) {
				return false;
			}

			cursor = playlist.query(this.context, null, this.selection, null);
		} else {
			// Zero and positive ids are regular playlists, read in play order and then by title
			// key.
			cursor = MusicUtils.query(this.context, MediaStore.Audio.Playlists.Members.getContentUri("external",
					this.id), new String[]{"album_id", "duration"}, null, null, "play_order,title_key");
		}

		// A null cursor from any branch also ends with false and no cache entries.
		if(cursor == null) {
			return false;
		}
		int count = cursor.getCount();
		long totalDuration = 0L;

		int durationColumn;
		long duration;
		// Sums the duration column over every row; durations 1000, 2000 and 3000 give a total of
		// 6000.
		for(durationColumn = cursor.getColumnIndexOrThrow("duration"); cursor.moveToNext(); totalDuration = totalDuration
				+ duration) {
			duration = cursor.getLong(durationColumn);
		}

		// The pair is stored as {count, totalDuration} under this id before the mosaic is drawn.
		PlaylistMemberCache.put(this.id, new long[]{(long)count, totalDuration});
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		// Gives the decoder a 32768-byte scratch buffer and the requested pixel config.
		options.inTempStorage = new byte[32768];
		options.inPreferredConfig = this.config;
		// The summing loop left the cursor past the last row, so it is rewound before createMosaic
		// reads it.
		cursor.moveToPosition(-1);
		Bitmap bitmap = MusicUtils.createMosaic(this.context, cursor, this.size, options);
		ArtworkCache.putTrackBitmap(this.key, this.id, bitmap);
		cursor.close();
		return true;
	}

	@Override
	protected final void onCancelled(Object result) {
		// The cached bitmap for this key and id is removed only when the cancelled run's result is
		// null.
		if((Boolean) result == null) {
			ArtworkCache.removeTrackBitmap(this.key, this.id);
		}

	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;
		if(this.listener != null) {
			this.listener.onResult(success);
		}

		super.onPostExecute(success);
	}
}
