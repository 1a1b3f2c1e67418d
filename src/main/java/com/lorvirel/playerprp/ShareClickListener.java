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
		// Skipped while the state is being saved (no dialog can be shown then) or when the current song's details cannot be
		// loaded.
		if (!activity.savingState && activity.loadCurrentSongDetails()) {
			ShareMusicDialog.newInstance(activity.selectedAudioId, activity.selectedPath, activity.albumId,
					activity.albumName, activity.artistId, activity.artistName)
					.show(activity.fragmentManager, "ShareFragment");
		}
	}
}
