/*
 * Dismisses the restart dialog when its negative button is pressed.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class RestartAppCancelListener implements DialogInterface.OnClickListener {
	final RestartAppDialog dialog;

	RestartAppCancelListener(RestartAppDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The parameter shadows the field, so cancel() acts on the clicked DialogInterface.
		dialog.cancel();
	}
}
