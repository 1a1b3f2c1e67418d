/*
 * Collects the track ids of several playlists in the background and hands them to the listener on
 * the main thread as one long array. Ids and names are parallel arrays. A negative id is looked up
 * as a smart playlist by its name and queried within the music folder, and any other id is read as
 * a regular playlist's members. Cursors are merged in input order, so the result follows playlist
 * order and a track can appear more than once.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;

import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.playlist.SmartPlaylist;

final class PlaylistQueryTask extends AsyncTask {
	final Context context;

	final long[] ids;

	final String[] names;

	final String musicFolder;

	final ResultCallback listener;

	PlaylistQueryTask(Context context, long[] ids, String[] names, String musicFolder,
					  ResultCallback listener) {
		this.context = context;
		this.ids = ids;
		this.names = names;
		this.musicFolder = musicFolder;
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		PlaylistStore playlistStore = PlaylistStore.getInstance(context);
		// One slot per id; a slot stays null when its smart playlist is not found.
		Cursor[] cursors = new Cursor[ids.length];

		// Negative ids are smart playlists, the others regular playlists
		for(int count = 0; count < ids.length; ++count) {
			if(ids[count] < 0L) {
				SmartPlaylist playlist = playlistStore.findPlaylist(names[count],
						(int) ids[count]);
				if(playlist != null) {
					cursors[count] = playlist.query(context, null, musicFolder, null);
				}
			} else {
				cursors[count] = MusicUtils.queryPlaylistMembers(context, ids[count]);
			}
		}

		// MergeCursor skips null entries, so missing playlists just contribute no rows.
		Cursor merged = new MergeCursor(cursors);
		long[] ret = new long[merged.getCount()];
		int i = 0;

		while(merged.moveToNext()) {
			// Column 0 of each row is taken as the track id.
			ret[i] = merged.getLong(0);
			++i;
		}

		merged.close();
		return ret;
	}

	@Override
	protected final void onPostExecute(Object result) {
		long[] trackIds = (long[]) result;
		if(listener != null) {
			listener.onResult(trackIds);
		}
		super.onPostExecute(trackIds);
	}
}
