/*
 * Confirms the lockscreen warning by cancelling the dialog and leaving the already stored
 * unchecked lockscreen_android value unchanged.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class LockscreenWarningYesListener implements DialogInterface.OnClickListener {

	final LockscreenWarningFragment dialogFragment;

	LockscreenWarningYesListener(LockscreenWarningFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
