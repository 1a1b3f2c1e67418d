package com.lorvirel.playerprp.playlist;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Receives track ids, closes the play progress dialog, and plays the tracks shuffled.
 */
final class PlaylistRemoveCallback implements ResultCallback {
	final PlaylistFragment owner;
	
	PlaylistRemoveCallback(PlaylistFragment fragment) {
		owner = fragment;
	}

	/**
	 * Called when the track ids are ready. Hides the progress dialog
	 * and then shuffles the tracks.
	 *
	 * @param result An array of track ids
	 */
	@Override
	public final void onResult(final Object result) {
		final long[] tracks = (long[]) result;
		// Drops pending what=0 messages before dismissing the dialog and shuffling.
		owner.progressHandler.removeMessages(0);
		if (owner.playProgressDialog != null) {
			owner.playProgressDialog.dismiss();
			owner.playProgressDialog = null;
		}
		MusicUtils.shuffleAll(owner.activity, tracks);
	}
}
