/*
 * On cancel, dismisses the DialogInterface passed in, because that parameter shadows the fragment
 * field.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class DeleteConfirmCancelListener implements DialogInterface.OnCancelListener {
	final DeleteConfirmDialog dialog;

	DeleteConfirmCancelListener(DeleteConfirmDialog d) {
		dialog = d;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
