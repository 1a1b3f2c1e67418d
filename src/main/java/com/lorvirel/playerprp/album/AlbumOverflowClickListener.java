/*
 * Opens a row's overflow popup, rebuilding its actions from the row's unknown-album and
 * unknown-artist flags each time.
 */
package com.lorvirel.playerprp.album;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.PopupMenu;

// This is created on the fly in AlbumAdapter.newView
final class AlbumOverflowClickListener implements View.OnClickListener {
    final AlbumAdapter adapter;
    final PopupMenu menu;
    final AlbumViewHolder2 holder;

    AlbumOverflowClickListener(AlbumAdapter adapter, PopupMenu menu, AlbumViewHolder2 holder) {
        this.adapter = adapter;
        this.menu = menu;
        this.holder = holder;
    }

    @Override
    @TargetApi(11)
    public final void onClick(View v) {
        // While the adapter is in selection mode the click does nothing.
        if (!adapter.selectionMode) {
            AlbumFragment.buildActionMenu(adapter.album, menu.getMenu(), true,
                    holder.albumUnknown, holder.artistUnknown);
            menu.show();
        }
    }
}
