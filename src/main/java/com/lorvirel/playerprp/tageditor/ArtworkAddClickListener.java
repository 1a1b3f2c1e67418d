/*
 * Opens the artwork picker dialog for whichever item the edit screen holds, checking the track id,
 * then the album id, then the artist id, where -1 means unset. Each branch adds the dialog in a
 * fragment transaction under the tag "EditArtworkFragment". It passes two flags: whether artwork
 * is loaded, and whether that artwork differs by reference from fileArtwork.
 */
package com.lorvirel.playerprp.tageditor;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvirel.playerprp.dialogs.ArtworkPickerDialog;

final class ArtworkAddClickListener implements View.OnClickListener {
    final EditActivity activity;

    ArtworkAddClickListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FragmentTransaction ft;

        // Only the first set id is used; if all three are -1 the click does nothing.
        if (this.activity.trackId != -1) {
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.add(ArtworkPickerDialog.newSongInstance(this.activity.trackId,
                    this.activity.artwork != null,
                    this.activity.artwork != this.activity.fileArtwork),
                    "EditArtworkFragment").commit();
        } else if (this.activity.albumId != -1) {
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.add(ArtworkPickerDialog.newAlbumInstance(this.activity.albumId,
                    this.activity.artwork != null,
                    this.activity.artwork != this.activity.fileArtwork),
                    "EditArtworkFragment").commit();
        } else if (this.activity.artistId != -1) {
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            // The artist branch also passes the artist name alongside the id.
            ft.add(ArtworkPickerDialog.newArtistInstance(this.activity.artistId,
                    this.activity.artist,
                    this.activity.artwork != null,
                    this.activity.artwork != this.activity.fileArtwork),
                    "EditArtworkFragment").commit();
        }
    }
}
