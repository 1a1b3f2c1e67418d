/*
 * Closes the system sound effects dialog when the user declines, with no other effect.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

/**
 * Listener to cancel the action
 */
final class SystemSoundEffectsCancelListener implements android.content.DialogInterface.OnClickListener
{
	private final SystemSoundEffectsDialogFragment dialog;

	SystemSoundEffectsCancelListener(SystemSoundEffectsDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The parameter hides the field, so the clicked dialog is the one cancelled.
		dialog.cancel();
	}
}
