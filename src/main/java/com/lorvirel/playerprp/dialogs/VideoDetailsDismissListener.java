/*
 * Closes the details dialog; the parameter shadows the field, so the dialog passed in is the one
 * dismissed.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class VideoDetailsDismissListener implements DialogInterface.OnClickListener {
	final VideoDetailsDialog dialog;

	VideoDetailsDismissListener(VideoDetailsDialog d) {
		dialog = d;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
