/*
 * Warns about using the system's sound effects and asks for confirmation in a cancelable alert.
 * Yes goes to SystemSoundEffectsConfirmListener, which cancels the dialog, quits the playback
 * service and finishes the activity. No goes to SystemSoundEffectsCancelListener, which only
 * cancels.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.lorvirel.playerprp.R;

/**
 * Confirmation dialog to explain use of the system's sound effects.
 */
public final class SystemSoundEffectsDialogFragment extends android.support.v7.app.AppCompatDialogFragment
{
	/**
	 * Construct the dialog
	 * @param savedInstanceState state of the dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The activity is passed to the confirm listener, which quits the service against it and
		// finishes it.
		Activity activity = getActivity();
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.use_system_sound_effects_warning))
			.setTitle(activity.getString(R.string.use_system_sound_effects_title)).setCancelable(true)
			.setPositiveButton(activity.getString(R.string.use_system_sound_effects_yes), new SystemSoundEffectsConfirmListener(this, activity))
			.setNegativeButton(activity.getString(R.string.use_system_sound_effects_no), new SystemSoundEffectsCancelListener(this));
		return builder.create();
	}
}
