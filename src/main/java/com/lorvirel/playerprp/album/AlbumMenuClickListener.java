/*
 * Opens a cell's popup menu as a single-album menu. The unknown-album and unknown-artist flags
 * come from the shared menu handler, which bindView last filled for this cell.
 */
package com.lorvirel.playerprp.album;

import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Shows the item's popup menu on click, unless selection mode is active.
 */
final class AlbumMenuClickListener implements View.OnClickListener {
	final AlbumGridAdapter adapter;
	final AlbumMenuHandler menuHandler;
	final PopupMenu menu;

	AlbumMenuClickListener(AlbumGridAdapter adapter, PopupMenu menu, AlbumMenuHandler menuHandler) {
		this.adapter = adapter;
		this.menu = menu;
		this.menuHandler = menuHandler;
	}

	@Override
	public final void onClick(View v) {
		if (!adapter.selectionMode) {
	    	// The items are rebuilt on every click because the cell may show a different album
	    	// since the last click.
	    	AlbumGridFragment.prepareActionMenu(adapter.fragment, menu.getMenu(), true, menuHandler.isUnknownAlbum,
	    			menuHandler.isUnknownArtist);
			menu.show();
		}
	}
}
