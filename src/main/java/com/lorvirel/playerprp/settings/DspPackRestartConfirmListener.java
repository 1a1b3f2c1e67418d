/*
 * Handles the DSP pack dialog's positive button. It closes the dialog, turns the DSP pack setting
 * on, calls MusicUtils.quitAndKill and then finishes the activity.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorvirel.playerprp.MusicUtils;

final class DspPackRestartConfirmListener implements DialogInterface.OnClickListener {
	final DspPackRestartDialog dialog;
	final Activity activity;

	DspPackRestartConfirmListener(DspPackRestartDialog dialog,
			Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		PlayerProSettings settings = PlayerProSettings.forContext(activity, true);
		// The flag is written before quitAndKill and finish run.
		settings.setUseDspPack(true);
		MusicUtils.quitAndKill(activity);
		activity.finish();
	}
}
