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
        // data must be a non-null Boolean, or the cast and unboxing throw. true redraws the
        // artist's fetched picture and reports it; false reports that none was found.
        if((Boolean)data) {
            fragment.reloadArtistArt(name, artistId);
            fragment.showArtSuccessToast();
        } else {
            fragment.showArtFailureToast();
        }
    }
}
