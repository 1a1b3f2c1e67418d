/*
 * Closes the SoX resampler explanation dialog when its acknowledge button is pressed.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

/**
 * Listener for the resampler dialog
 *
 */
final class SoxResamplerDialogListener implements android.content.DialogInterface.OnClickListener
{
	private final SoxResamplerDialogFragment dialog;

	SoxResamplerDialogListener(SoxResamplerDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The parameter hides the field, so this cancels the clicked DialogInterface.
		dialog.cancel();
	}
}
