/*
 * Click listener for the minimum-browsers warning that cancels the dialog whose button was
 * pressed.
 */
package com.lorvirel.playerprp.settings;

import android.content.DialogInterface;

	/**
	 * Cancels the dialog when its button is pressed.
	 */
	final class DialogCancelListener implements DialogInterface.OnClickListener {
		final MinBrowsersDialogFragment dialog;

		DialogCancelListener(MinBrowsersDialogFragment d) {
			dialog = d;
		}

		@Override
		public final void onClick(DialogInterface dialog, int whichButton) {
			// The DialogInterface parameter shadows the field, so this acts on the shown dialog,
			// not the stored fragment.
			dialog.cancel();
		}
	}
