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

	final String where;

	final ResultCallback listener;

	PlaylistQueryTask(Context context, long[] ids, String[] names, String where,
					  ResultCallback listener) {
		this.context = context;
		this.ids = ids;
		this.names = names;
		this.where = where;
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		PlaylistStore playlistStore = PlaylistStore.getInstance(context);
		// ids and names are parallel arrays; names are read only for negative ids.
		Cursor[] playAll = new Cursor[ids.length];

		// Negative ids are smart playlists, the others regular playlists
		for(int count = 0; count < ids.length; ++count) {
			if(ids[count] < 0L) {
				// The id is narrowed to int for the smart playlist lookup.
				SmartPlaylist playlist = playlistStore.findPlaylist(names[count],
						(int) ids[count]);
				// A missing smart playlist leaves a null slot, which MergeCursor skips, so it adds
				// no tracks.
				if(playlist != null) {
					playAll[count] = playlist.query3(context, null, where, null);
				}
			} else {
				playAll[count] = MusicUtils.queryPlaylistMembers(context, ids[count]);
			}
		}

		Object merged = new MergeCursor(playAll);
		// The array is sized from the merged count and filled from the first column of each row.
		long[] ret = new long[((Cursor) merged).getCount()];
		int i = 0;

		while(((Cursor) merged).moveToNext()) {
			ret[i] = ((Cursor) merged).getLong(0);
			++i;
		}

		((Cursor) merged).close();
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
