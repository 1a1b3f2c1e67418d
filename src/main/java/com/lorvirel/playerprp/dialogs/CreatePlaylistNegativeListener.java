/*
 * Dismisses the playlist fragment when cancel is pressed; the field holds the fragment, not the
 * dialog passed in.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class CreatePlaylistNegativeListener implements DialogInterface.OnClickListener {
	final CreatePlaylistDialog2 dialog;

	CreatePlaylistNegativeListener(CreatePlaylistDialog2 d) {
		dialog = d;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
