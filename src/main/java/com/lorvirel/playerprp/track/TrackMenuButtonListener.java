/*
 * Opens a row's overflow popup, rebuilding the menu on every click for the row kind the holder
 * currently records; nothing opens while the fragment has an action mode.
 */
package com.lorvirel.playerprp.track;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.PopupMenu;

/* package */final class TrackMenuButtonListener implements View.OnClickListener {
    final TrackListAdapter adapter;
    final TrackViewHolder holder;
    final PopupMenu menu;

    TrackMenuButtonListener(TrackListAdapter adapter, TrackViewHolder trackViewHolder, PopupMenu popupMenu) {
        this.adapter = adapter;
        this.holder = trackViewHolder;
        this.menu = popupMenu;
    }

    @TargetApi(11)
    @Override
    public final void onClick(View view) {
        if (adapter.fragment.actionMode == null) {
            if (holder.isAlbum) {
                QueryListFragment.buildAlbumMenu(adapter.fragment, menu.getMenu(), true, holder.albumUnknown, holder.artistUnknown);
            } else if (holder.isArtist) {
                QueryListFragment.buildArtistMenu(adapter.fragment, menu.getMenu(), true, holder.artistUnknown);
            } else {
                // The song menu gets true for its last flag only when both the album and the
                // artist are unknown.
                QueryListFragment.buildSongMenu(adapter.fragment, menu.getMenu(), true, holder.albumUnknown && holder.artistUnknown);
            }

            menu.show();
        }
    }
}
