package com.lorvirel.playerprp.playlist;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvirel.playerprp.TaskCallback;

/**
 * SmartPlaylistTask is the background task that manages exporting the playlists.
 */
public final class SmartPlaylistTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Playlist names, passed into the constructor.
	 */
	private final String[] names;

	/**
	 * Playlist IDs, passed into the constructor.
	 */
	private final long[] ids;

	/** Task callback */
	private final TaskCallback callback;

	/**
	 * When true, playlists are picked by ids; when false, by names. The export receives both
	 * arrays either way.
	 */
	private final boolean useIds;

	/** The outer context */
	private final Context context;

	/**
	 * Construct SmartPlaylistTask task.
	 *
	 * @param context
	 *            The outer context
	 */
	public SmartPlaylistTask(Context context) {
		// Passes null names and ids with useIds false to the export.
		this(context, null, null, false);
	}

	/**
	 * Constructor of <code>SmartPlaylistTask</code>.
	 *
	 * @param context
	 *            The outer context
	 * @param playlistName
	 *            Name of the playlist to export.
	 * @param playlistId
	 *            ID of the playlist to export.
	 */
	public SmartPlaylistTask(Context context, String playlistName, long playlistId) {
		// A single playlist is wrapped in one-element arrays.
		this(context, new String[] { playlistName }, new long[] { playlistId }, true);
	}

	/**
	 * Constructor of <code>SmartPlaylistTask</code>.
	 *
	 * @param context
	 *            The outer context
	 * @param playlistNames
	 *            Array of names of playlists to export.
	 * @param playlistIds
	 *            Array of IDs of playlists to export.
	 * @param useIds
	 *            True if playlist IDs should be used, false if names are used.
	 */
	private SmartPlaylistTask(Context context, String[] playlistNames, long[] playlistIds, boolean useIds) {
		this.context = context;
		this.names = playlistNames;
		this.ids = playlistIds;
		this.callback = null;
		this.useIds = useIds;
	}

	@Override
	protected Integer doInBackground(Void... unused) {
		// Runs off the UI thread. The returned count goes to onPostExecute, and progress flows
		// through the bridge.
		return M3uPlaylist.exportPlaylists(context, names, ids, useIds, new ProgressBridge(this));
	}

	/**
	 * Gives {@link ProgressBridge} access to the protected publishProgress().
	 */
	void reportProgress(Integer... progress) {
		// publishProgress queues the values for onProgressUpdate on the UI thread.
		publishProgress(progress);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The callback is optional; the result is dropped when none is set.
		if (callback != null) {
			callback.onResult(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (callback != null) {
			callback.onProgress(progress);
		}
		super.onProgressUpdate(progress);
	}

}
