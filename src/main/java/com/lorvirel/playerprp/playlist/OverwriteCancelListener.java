/*
 * Negative-button handler of the overwrite confirmation dialog: it dismisses the dialog and never
 * asks the activity to save.
 */
package com.lorvirel.playerprp.playlist;

import android.content.DialogInterface;

/* package */ final class OverwriteCancelListener implements DialogInterface.OnClickListener {

	final OverwriteConfirmDialogFragment dialog;

	OverwriteCancelListener(OverwriteConfirmDialogFragment d){
		dialog = d;
	}
	@Override
	public void onClick(DialogInterface dialogInt, int id) {
		dialogInt.dismiss();
	}
}
