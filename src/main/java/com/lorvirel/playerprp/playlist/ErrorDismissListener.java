/*
 * Handler for the error dialog's acknowledge button; a click dismisses the dialog interface passed
 * in and nothing else.
 */
package com.lorvirel.playerprp.playlist;

import android.content.DialogInterface;

/* package */ final class ErrorDismissListener implements DialogInterface.OnClickListener {

	final ErrorDialogFragment dialog;

	ErrorDismissListener(ErrorDialogFragment d){
		dialog = d;
	}
	@Override
	public void onClick(DialogInterface dialogInt, int id) {
		dialogInt.dismiss();

	}
}
