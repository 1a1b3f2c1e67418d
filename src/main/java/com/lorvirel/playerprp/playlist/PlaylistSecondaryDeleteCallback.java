package com.lorvirel.playerprp.playlist;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Receives track ids, closes the queue progress dialog, and passes the tracks to queueTracks.
 */
final class PlaylistSecondaryDeleteCallback implements ResultCallback {
	final PlaylistFragment owner;
	
	PlaylistSecondaryDeleteCallback(PlaylistFragment fragment) {
		owner = fragment;
	}

	/**
	 * Called when the track ids are ready. Hides the progress dialog
	 * and then queues the tracks.
	 *
	 * @param result An array of track ids to queue
	 */
	@Override
	public final void onResult(final Object result) {
		final long[] tracks = (long[]) result;
		// Uses what=1 and the queue dialog, unlike the play callbacks, which use what=0.
		owner.progressHandler.removeMessages(1);
		if (owner.queueProgressDialog != null) {
			owner.queueProgressDialog.dismiss();
			owner.queueProgressDialog = null;
		}
		MusicUtils.enqueue(owner.activity, tracks, 2);
	}
}
