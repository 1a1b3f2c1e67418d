/*
 * Handles one row's popup menu in ArtistGridFragment. The fields name that row's artist and
 * position and must be set before an item is clicked. A click writes them into the owner as
 * single-element selection arrays, so handleActionItem runs the same as for a one-item
 * multi-selection.
 */
package com.lorvirel.playerprp.artist;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class ArtistMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ArtistGridFragment owner;
    long artistId;
    String artistName;
    int position;
    boolean checked;

    private ArtistMenuListener(final ArtistGridFragment owner) {
        this.owner = owner;
    }

    ArtistMenuListener(final ArtistGridFragment owner, final byte ignored) {
        this(owner);
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem item) {
        owner.selectedArtistId = artistId;
        owner.selectedArtist = artistName;
        owner.selectedArtistIds = new long[]{artistId};
        owner.selectedPositions = new int[]{position};
        return owner.handleActionItem(item);
    }
}
