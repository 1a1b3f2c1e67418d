package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.lorvirel.playerprp.MusicUtils;

/**
 * Listener for the sound effects dialog once the user confirms the action
 * <p>
 * Quits the playback service and finishes the activity
 */
final class SystemSoundEffectsConfirmListener implements android.content.DialogInterface.OnClickListener
{
	private final SystemSoundEffectsDialogFragment fragment;
	private final Activity activity;

	SystemSoundEffectsConfirmListener(SystemSoundEffectsDialogFragment fragment, Activity activity)
	{
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The dialog is cancelled first. Only then is the service quit and the hosting activity
		// finished.
		dialog.cancel();
		MusicUtils.quitService(activity);
		activity.finish();
	}
}
