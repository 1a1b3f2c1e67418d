/*
 * Dismisses the EQ preset reset dialog when its negative button is pressed.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

final class ResetEqPresetsCancelListener implements DialogInterface.OnClickListener {
	final ResetEqPresetsDialog dialog;

	ResetEqPresetsCancelListener(ResetEqPresetsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The parameter shadows the field, so cancel() acts on the clicked DialogInterface.
		dialog.cancel();
	}
}
