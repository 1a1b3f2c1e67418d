package com.lorvirel.playerprp.genre;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Creates the genre playlist when confirmed, otherwise cancels the creation.
 */
final class ConfirmDeleteCallback implements ResultCallback {

    final GenreListFragment fragment;
    private final String playlistName;
    private final long genreId;

    ConfirmDeleteCallback(GenreListFragment fragment, String playlistName, long genreId) {
        this.fragment = fragment;
        this.playlistName = playlistName;
        this.genreId = genreId;
    }

    @Override
    public void onResult(Object result) {
        // result must be a non-null Boolean. Unboxing null would throw.
        if ((Boolean) result) {
            // Finishing runs only after the playlist is created.
            GenreListFragment.createGenrePlaylist(fragment, this.playlistName, this.genreId);
            GenreListFragment.finishPlaylistCreation(this.fragment);
        } else {
            GenreListFragment.cancelPlaylistCreation(this.fragment);
        }
    }

}
