/*
 * Dialog button listener that finishes the activity hosting the no-artwork dialog, so dismissing
 * it also leaves that screen.
 */
package com.lorvirel.playerprp.artwork;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

	final ArtworkNoneDialogFragment dialogFragment;

	final Activity activity;

	FinishOnClickListener(ArtworkNoneDialogFragment dialogFragment, Activity activity) {
		this.dialogFragment = dialogFragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface di, int id) {
		// Finishing the activity also removes the dialog, so it is not dismissed separately.
		activity.finish();
	}
}
