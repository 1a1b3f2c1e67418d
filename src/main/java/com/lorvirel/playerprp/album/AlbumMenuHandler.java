/*
 * Carries the album shown in one grid cell, as written by bindView. On a popup item click, it
 * copies that album into the controller as a one-item selection and hands the item to the
 * controller's shared action code.
 */
package com.lorvirel.playerprp.album;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class AlbumMenuHandler implements PopupMenu.OnMenuItemClickListener {
	final AlbumGridFragment controller;
	public long albumId;
	public int position;
	public String albumName;
	public boolean isUnknownAlbum;
	public String artistName;
	public boolean isUnknownArtist;

	AlbumMenuHandler(AlbumGridFragment controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		controller.albumId = albumId;
        controller.albumName = albumName;
        controller.artistName = artistName;
        // One-element arrays let a single-album menu take the same path as a multi-selection.
        controller.selectedIds = new long[] { albumId };
        controller.selectedPositions = new int[] { position };
        return AlbumGridFragment.onActionItemClicked(controller, item);
	}
}
