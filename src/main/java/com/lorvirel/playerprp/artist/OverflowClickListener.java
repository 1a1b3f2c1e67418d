/*
 * Opens an artist cell's popup menu, rebuilding its items on each click with that row's
 * unknown-artist flag. Clicks are ignored while the adapter is in selection mode.
 */
package com.lorvirel.playerprp.artist;

import android.support.v7.widget.PopupMenu;
import android.view.View;

final class OverflowClickListener implements View.OnClickListener {
    final PopupMenu menu;
    final ArtistArtAdapter adapter;
    final ArtistMenuListener menuListener;

    OverflowClickListener(ArtistArtAdapter c, PopupMenu m, ArtistMenuListener l) {
        adapter = c;
        menu = m;
        menuListener = l;
    }

    @Override
    public final void onClick(final View v) {
        if(!adapter.selectionMode) {
            adapter.parentFragment.buildActionMenu(menu.getMenu(), true, menuListener.checked);
            menu.show();
        }
    }
}
