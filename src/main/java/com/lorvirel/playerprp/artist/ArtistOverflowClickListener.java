/*
 * Overflow badge click handler for an artist row: while multi-select is off it rebuilds the row's
 * popup menu through the fragment, passing whether the artist is unknown, and shows it; during
 * multi-select the click is ignored.
 */
package com.lorvirel.playerprp.artist;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.PopupMenu;

final class ArtistOverflowClickListener implements View.OnClickListener {

    final ArtistCursorAdapter adapter;
    final PopupMenu menu;
    final ArtistViewHolder2 holder;

    ArtistOverflowClickListener(ArtistCursorAdapter artistCursorAdapter, PopupMenu pm, ArtistViewHolder2 viewHolder) {
        this.adapter = artistCursorAdapter;
        this.menu = pm;
        this.holder = viewHolder;
    }

    @Override
    @TargetApi(11)
    public final void onClick(View view) {
        if (!this.adapter.multiSelect) {
            // The menu is rebuilt on every click because the recycled view may now show a
            // different artist.
            this.adapter.owner.buildActionMenu(menu.getMenu(), true, this.holder.isUnknownArtist);
            menu.show();
        }
    }
}
