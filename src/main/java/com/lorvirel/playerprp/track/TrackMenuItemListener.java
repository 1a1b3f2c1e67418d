/*
 * Handles a pick from a row's popup by copying that row into the fragment's selection fields as a
 * one-item selection. It then hands the menu item id to the fragment's album, artist or song
 * action handler and returns that handler's result as the click result.
 */
package com.lorvirel.playerprp.track;

import android.view.MenuItem;
import android.widget.PopupMenu;

/* package */final class TrackMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final TrackListAdapter adapter;
    final TrackViewHolder holder;

    TrackMenuItemListener(TrackListAdapter adapter, TrackViewHolder trackViewHolder) {
        this.adapter = adapter;
        this.holder = trackViewHolder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The holder flags set by bindView pick the branch, and a row that is neither album nor
        // artist is treated as a song.
        if (holder.isAlbum) {
            adapter.fragment.selectedAlbumId = holder.itemId;
            adapter.fragment.selectedAlbum = holder.albumName;
            adapter.fragment.selectedAlbumArtist = holder.artistName;
            adapter.fragment.selectedAlbumIds = new long[]{holder.itemId};
            adapter.fragment.selectedAlbumPositions = new int[]{holder.position};
            // The other kind's arrays are cleared so the handler sees only this album as selected.
            adapter.fragment.selectedArtistIds = null;
            adapter.fragment.selectedArtistPositions = null;
            return QueryListFragment.handleAlbumAction(adapter.fragment, item.getItemId());
        } else if (holder.isArtist) {
            adapter.fragment.selectedArtistId = holder.itemId;
            adapter.fragment.selectedArtist = holder.artistName;
            adapter.fragment.selectedArtistIds = new long[]{holder.itemId};
            adapter.fragment.selectedArtistPositions = new int[]{holder.position};
            adapter.fragment.selectedAlbumIds = null;
            adapter.fragment.selectedAlbumPositions = null;
            return QueryListFragment.handleArtistAction(adapter.fragment, item.getItemId());
        } else {
            // selectSongAt runs before the song fields are set, and both the album and artist
            // arrays are cleared so only this track counts as selected.
            QueryListFragment.selectSongAt(adapter.fragment, holder.position);
            adapter.fragment.selectedSongIds = new long[]{holder.itemId};
            adapter.fragment.selectedSongPositions = new int[]{holder.position};
            adapter.fragment.selectedArtistIds = null;
            adapter.fragment.selectedArtistPositions = null;
            adapter.fragment.selectedAlbumIds = null;
            adapter.fragment.selectedAlbumPositions = null;
            return QueryListFragment.handleSongAction(adapter.fragment, item.getItemId());
        }
    }
}
