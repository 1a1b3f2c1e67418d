/*
 * Maps a tapped row of the album art menu to an action code and hands it to the listener, after
 * first dismissing the dialog passed in.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class AlbumArtClickListener implements DialogInterface.OnClickListener {
	final AlbumArtDialog dialog;
	final AlbumArtListener listener;
	/**
	 * Set from the SDK check in AlbumArtDialog; when true, index 5 is the edit row and the clear
	 * row moves to index 6.
	 */
	final boolean hasEdit;

	AlbumArtClickListener(AlbumArtDialog d, AlbumArtListener i, boolean h) {
		dialog = d;
		listener = i;
		hasEdit = h;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			listener.onAlbumArtAction(13);
			break;
		case 1:
			listener.onAlbumArtAction(32);
			break;
		case 2:
			listener.onAlbumArtAction(33);
			break;
		case 3:
			listener.onAlbumArtAction(35);
			break;
		case 4:
			listener.onAlbumArtAction(34);
			break;
		case 5:
			if (hasEdit)
				listener.onAlbumArtAction(73);
			else
				listener.onAlbumArtAction(14);
			break;
		case 6:
			listener.onAlbumArtAction(14);
			break;
		}
	}
}
