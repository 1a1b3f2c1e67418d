/*
 * Receives the playlist id along with its old and new name after a rename.
 */
package com.lorvirel.playerprp.dialogs;

public interface PlaylistRenamedListener {
    void onPlaylistRenamed(long playlistId, String oldName, String newName);
}
