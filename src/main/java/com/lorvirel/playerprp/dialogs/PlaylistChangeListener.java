/*
 * A target fragment implements this to refresh after playlists are cleared.
 */
package com.lorvirel.playerprp.dialogs;

public interface PlaylistChangeListener {
    void onPlaylistChanged();
}
