package com.lorvirel.playerprp.playlist;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Receives track ids, closes the queue progress dialog, and enqueues the tracks.
 */
final class PlaylistSecondaryCallback implements ResultCallback {
	final PlaylistFragment owner;
	
	PlaylistSecondaryCallback(PlaylistFragment fragment) {
		owner = fragment;
	}

	/**
	 * Called when the track ids are ready. Hides the progress dialog
	 * and then enqueues the tracks.
	 *
	 * @param result An array of track ids to enqueue
	 */
	@Override
	public void onResult(final Object result) {
		final long[] tracks = (long[]) result;
		// Drops pending what=1 messages before dismissing the queue dialog.
		owner.progressHandler.removeMessages(1);
		if (owner.queueProgressDialog != null) {
			owner.queueProgressDialog.dismiss();
			owner.queueProgressDialog = null;
		}
		MusicUtils.enqueue(owner.activity, tracks, 1);
	}
}
