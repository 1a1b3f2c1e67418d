/*
 * Dismisses the keyguard warning by cancelling the dialog when its acknowledge button is pressed,
 * with no other effect.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class KeyguardWarningAckListener implements DialogInterface.OnClickListener {

	final KeyguardWarningFragment dialogFragment;

	KeyguardWarningAckListener(KeyguardWarningFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}

}
