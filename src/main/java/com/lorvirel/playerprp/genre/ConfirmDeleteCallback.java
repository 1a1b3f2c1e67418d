package com.lorvirel.playerprp.genre;

import com.lorvirel.playerprp.ResultCallback;

/**
 * Result of a genre art fetch: a found picture is drawn again and reported, else the failure is.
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
            fragment.reloadGenreArt(this.playlistName, this.genreId);
            fragment.showArtSavedToast();
        } else {
            fragment.showArtFailedToast();
        }
    }

}
