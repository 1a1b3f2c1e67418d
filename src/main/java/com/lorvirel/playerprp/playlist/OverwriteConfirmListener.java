/*
 * Positive-button handler of the overwrite confirmation dialog: it dismisses the dialog first,
 * then calls the editor activity's doSave.
 */
package com.lorvirel.playerprp.playlist;

import android.content.DialogInterface;

/* package */ final class OverwriteConfirmListener implements DialogInterface.OnClickListener {

	final OverwriteConfirmDialogFragment frag;
	final SPLEditActivity activity ;

	OverwriteConfirmListener(OverwriteConfirmDialogFragment d, SPLEditActivity a){
		frag = d;
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int id){
		dialog.dismiss();
		activity.doSave();
	}
}
