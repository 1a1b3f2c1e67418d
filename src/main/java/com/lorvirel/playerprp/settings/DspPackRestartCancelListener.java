/*
 * Dismisses the DSP pack restart dialog when its negative button is pressed.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class DspPackRestartCancelListener implements DialogInterface.OnClickListener {
	final DspPackRestartDialog dialog;

	DspPackRestartCancelListener(DspPackRestartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The parameter shadows the field, so cancel() acts on the clicked DialogInterface.
		dialog.cancel();
	}
}
