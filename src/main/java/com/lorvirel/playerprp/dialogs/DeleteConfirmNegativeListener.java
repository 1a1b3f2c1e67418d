/*
 * Closes the dialog on cancel; the parameter shadows the field, so the dialog passed in is the one
 * dismissed.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class DeleteConfirmNegativeListener implements DialogInterface.OnClickListener {
	final DeleteConfirmDialog dialog;

	DeleteConfirmNegativeListener(DeleteConfirmDialog d) {
		dialog = d;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
