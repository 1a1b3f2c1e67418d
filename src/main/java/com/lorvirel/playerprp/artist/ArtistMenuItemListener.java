/*
 * Overflow-menu item handler for one artist row: it copies the row's id, name and position from
 * the holder into the fragment's selection fields as one-element arrays, then lets the fragment
 * run the chosen action on that single artist.
 */
package com.lorvirel.playerprp.artist;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ArtistMenuItemListener implements PopupMenu.OnMenuItemClickListener  {
    final ArtistCursorAdapter adapter;
    final ArtistViewHolder2 holder;
    ArtistMenuItemListener(ArtistCursorAdapter artistCursorAdapter, ArtistViewHolder2 viewHolder) {
        this.adapter = artistCursorAdapter;
        this.holder = viewHolder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        adapter.owner.selectedArtistId = this.holder.itemId;
        adapter.owner.selectedArtist = this.holder.artistName;
        adapter.owner.selectedIds = new long[]{this.holder.itemId};
        adapter.owner.selectedPositions = new int[]{this.holder.position};
        return this.adapter.owner.handleActionItem(menuItem.getItemId());
    }
}
