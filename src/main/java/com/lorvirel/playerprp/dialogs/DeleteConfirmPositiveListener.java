/*
 * Reports the confirmed delete to the listener and then dismisses the dialog passed in, whose
 * parameter shadows the fragment field.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class DeleteConfirmPositiveListener implements DialogInterface.OnClickListener {
	final DeleteConfirmDialog dialog;
	final ItemDeleteListener listener;

	DeleteConfirmPositiveListener(DeleteConfirmDialog d, ItemDeleteListener i) {
		dialog = d;
		listener = i;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.onDeleteConfirmed();
		dialog.dismiss();
	}
}
