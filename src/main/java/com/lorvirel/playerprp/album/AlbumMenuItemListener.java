package com.lorvirel.playerprp.album;

import android.view.MenuItem;
import android.widget.PopupMenu;

// This is created on the fly in AlbumAdapter.newView
final class AlbumMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final AlbumAdapter adapter;
    final AlbumViewHolder2 holder;

    AlbumMenuItemListener(AlbumAdapter adapter, AlbumViewHolder2 holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // These variables are initialized depending on where the user clicked.
        adapter.album.selectedAlbumId = holder.albumId;
        adapter.album.selectedAlbum = holder.album;
        adapter.album.selectedArtist = holder.artist;
        // Popup actions work on this one row: the fragment's selection arrays are replaced with
        // single-element arrays from the holder's current binding.
        adapter.album.selectedAlbumIds = new long[]{holder.albumId};
        adapter.album.selectedPositions = new int[]{holder.position};
        return AlbumFragment.handleActionItem(adapter.album, item.getItemId());
    }
}
