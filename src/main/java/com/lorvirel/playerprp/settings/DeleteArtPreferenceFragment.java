package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

/**
 * Implementation of the delete art dialog box
 */
public final class DeleteArtPreferenceFragment extends PreferenceDialogFragmentCompat
{
	/**
	 * Create a specific instance of the configured class
	 * @param key the key of the preference that invoked the dialog
	 * @return the fragment instance
	 */
	public static DeleteArtPreferenceFragment newInstance(String key)
	{
		final DeleteArtPreferenceFragment
			fragment =
			new DeleteArtPreferenceFragment();

		final Bundle b = new Bundle(1);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public final void onDialogClosed(boolean positiveResult)
	{
		// On confirm the mode is taken from the preference, not from this dialog.
		if (positiveResult) {
			DeleteArtPreference pref = (DeleteArtPreference) getPreference();
			int deleteMode = pref.getDeleteMode();
			final Fragment targetFragment = getTargetFragment();
			// If no target is set, or the target does not implement DeleteArtListener, the
			// instanceof check fails and the choice is dropped.
			if (targetFragment instanceof DeleteArtListener) {
				DeleteArtListener listener = (DeleteArtListener)targetFragment;
				listener.onDeleteArtSelected(deleteMode);
			}
		}
	}
}
