/*
 * Maps a tapped row of the genre art menu to an action code for the listener, after dismissing the
 * dialog.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class GenreArtClickListener implements
		DialogInterface.OnClickListener {
	final GenreArtDialog dialog;
	final GenreArtListener listener;
	/**
	 * When true, index 3 is the edit row and the clear row moves to index 4; otherwise index 3 is
	 * clear.
	 */
	final boolean hasEdit;

	GenreArtClickListener(GenreArtDialog d, GenreArtListener f, boolean h) {
		dialog = d;
		listener = f;
		hasEdit = h;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			listener.onGenreArtAction(21);
			break;
		case 1:
			listener.onGenreArtAction(22);
			break;
		case 2:
			listener.onGenreArtAction(43);
			break;
		case 3:
			if (hasEdit)
				listener.onGenreArtAction(74);
			else
				listener.onGenreArtAction(23);
			break;
		case 4:
			listener.onGenreArtAction(23);
			break;
		}
	}
}
