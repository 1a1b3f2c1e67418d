package com.lorvirel.playerprp.artist;

import com.lorvirel.playerprp.ResultCallback;

final class ArtistSelectionCallback implements ResultCallback {
    private final String name;
    private final long artistId;
    final ArtistGridFragment fragment;
    
    ArtistSelectionCallback(ArtistGridFragment a, String n, long i) {
        fragment = a;
        name = n;
        artistId = i;
    }
    
    @Override
    public final void onResult(final Object data) {
        // data must be a non-null Boolean, or the cast and unboxing throw. true adds the artist to
        // the chosen playlist and ends the add flow; false treats the chooser as dismissed.
        if((Boolean)data) {
            ArtistGridFragment.onExistingPlaylistChosen(fragment, name, artistId);
            ArtistGridFragment.finishAddToPlaylist(fragment);
        } else {
            ArtistGridFragment.onPlaylistDismissed(fragment);
        }
    }
}
