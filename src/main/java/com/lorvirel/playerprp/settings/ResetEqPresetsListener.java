package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;

/**
 * The listener implementation for the Reset EQ presets dialog.
 * <p>
 * If the user confirms the action we reset the EQ presets to their defaults.
 */
final class ResetEqPresetsListener implements android.content.DialogInterface.OnClickListener
{
	private final ResetEqPresetsDialog owner;
	private final Activity activity;

	ResetEqPresetsListener(ResetEqPresetsDialog owner, Activity activity)
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The which argument is never checked, so any button given this listener resets the
		// presets. The toast is shown after the dialog is cancelled.
		PlayerProSettings settings = PlayerProSettings.forContext(activity, false);

		AudioEffectsManager.clearEqualizer(settings);

		dialog.cancel();
		Toast.makeText(activity, activity.getString(R.string.reset_eq_presets_toast), Toast.LENGTH_SHORT).show();
	}
}
