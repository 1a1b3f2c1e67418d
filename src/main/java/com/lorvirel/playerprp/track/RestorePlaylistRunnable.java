/*
 * When run on an attached fragment whose playlist name loads a non-empty M3U list, either shows
 * PlaylistClearedDialog targeted back at the fragment or, if auto-restore is on in settings, calls
 * M3uPlaylist.updatePlaylists for that name and tells the fragment the playlist changed.
 */
package com.lorvirel.playerprp.track;

import com.lorvirel.playerprp.dialogs.PlaylistClearedDialog;
import com.lorvirel.playerprp.playlist.M3uPlaylist;

final class RestorePlaylistRunnable implements Runnable {
	final TrackListFragment fragment;

	RestorePlaylistRunnable(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		if (fragment.isAdded()) {
			if (M3uPlaylist.loadPlaylist(fragment.playlistName).size() > 0)  {
				if (!fragment.settings.isAutoRestorePlaylist()) {
					PlaylistClearedDialog dialog = PlaylistClearedDialog.newInstance(fragment.playlistId, fragment.playlistName);
					dialog.setTargetFragment(fragment, 0);
					dialog.show(fragment.activity.getSupportFragmentManager(), "RestorePlaylistFragment");
				} else {
					M3uPlaylist.updatePlaylists(fragment.activity, new String[]{fragment.playlistName}, true, null);
					fragment.onPlaylistChanged();
				}
			}
		}
	}
}
