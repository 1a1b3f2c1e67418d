package com.lorvirel.playerprp;

import android.view.View;

import com.lorvirel.playerprp.dialogs.ShareMusicDialog;

final class ShareClickListener implements View.OnClickListener {
	final MediaPlaybackActivity activity;

	ShareClickListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Skipped while another dialog is open or when the current song's details cannot be
		// loaded.
		if (!activity.dialogOpen && activity.loadCurrentSongDetails()) {
			ShareMusicDialog.newInstance(activity.albumId, activity.albumName, activity.artistId, 
					activity.artistName, activity.trackId, activity.trackName)
					.show(activity.fragmentManager, "ShareFragment");
		}
	}
}
