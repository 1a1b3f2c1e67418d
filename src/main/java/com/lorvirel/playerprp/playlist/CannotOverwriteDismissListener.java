/*
 * Acknowledge-button handler for the cannot-overwrite dialog; a click only dismisses the dialog
 * interface passed to onClick.
 */
package com.lorvirel.playerprp.playlist;

import android.content.DialogInterface;

/* package */ final class CannotOverwriteDismissListener implements DialogInterface.OnClickListener {

	final CannotOverwriteDialogFragment dialog;

	CannotOverwriteDismissListener(CannotOverwriteDialogFragment d){
		dialog = d;
	}
	@Override
	public void onClick(DialogInterface dialogInt, int id) {
		dialogInt.dismiss();
	}
}
