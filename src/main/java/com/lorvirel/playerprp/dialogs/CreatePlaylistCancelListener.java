/*
 * Dismisses the playlist fragment when its dialog is cancelled, for example by the back key.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class CreatePlaylistCancelListener implements DialogInterface.OnCancelListener {
	final CreatePlaylistDialog2 dialog;

	CreatePlaylistCancelListener(CreatePlaylistDialog2 d) {
		dialog = d;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.dialog.dismiss();
	}
}
