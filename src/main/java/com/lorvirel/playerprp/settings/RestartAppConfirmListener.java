/*
 * Handles the restart dialog's positive button. It closes the dialog, calls MusicUtils.quitService
 * with the activity and then finishes the activity.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorvirel.playerprp.MusicUtils;

final class RestartAppConfirmListener implements DialogInterface.OnClickListener {
	final RestartAppDialog dialog;
	final Activity activity;

	RestartAppConfirmListener(RestartAppDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// No setting is changed before quitting.
		dialog.cancel();
		MusicUtils.quitService(activity);
		activity.finish();
	}
}
