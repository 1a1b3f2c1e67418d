/*
 * Receives the action code chosen in the album art menu.
 */
package com.lorvirel.playerprp.dialogs;

public interface AlbumArtListener {
	public void onAlbumArtAction(int action);
}
