/*
 * Receives the result of an artist-art confirmation and reports it to the list fragment: true
 * reloads that artist's art and shows the success message, and anything else shows the failure
 * message.
 */
package com.lorvirel.playerprp.artist;

import com.lorvirel.playerprp.ResultCallback;

final class ArtistConfirmCallback implements ResultCallback {
    final ArtistListFragment owner;
    private final String artistName;
    private final long artistId;

    ArtistConfirmCallback(ArtistListFragment fragment, String artistName, long artistId) {
        super();
        owner = fragment;
        this.artistName = artistName;
        this.artistId = artistId;
    }

    @Override
    public final void onResult(Object confirm) {
        // The result must be a non-null Boolean; any other value makes the cast or the unboxing
        // throw.
        if(((Boolean) confirm).booleanValue()) {
            owner.reloadArtistArt(artistName, artistId);
            owner.showArtSuccess();
            return;
        }

        owner.showArtFailure();
    }
}
