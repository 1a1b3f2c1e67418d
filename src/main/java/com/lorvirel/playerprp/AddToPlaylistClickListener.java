package com.lorvirel.playerprp;

import android.view.View;

import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;

final class AddToPlaylistClickListener implements View.OnClickListener {
	final MediaPlaybackActivity activity;

	AddToPlaylistClickListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Uses the same guard as sharing: the state not being saved, and the current song's details
		// loaded.
		if (!activity.savingState && activity.loadCurrentSongDetails()) {
			AddToPlaylistDialog.newFavoritesInstance().show(activity.fragmentManager, "AddToPlaylistFragment");
		}
	}
}
