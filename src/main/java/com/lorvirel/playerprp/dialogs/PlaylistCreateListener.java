/*
 * Told whether a confirmed name produced a new playlist or reused an existing one, with its id.
 */
package com.lorvirel.playerprp.dialogs;

public interface PlaylistCreateListener {
	public void onNewPlaylistCreated(long id);
	public void onExistingPlaylistChosen(String name, long id);
}
