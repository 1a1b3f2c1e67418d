package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.lorvirel.playerprp.R;

/**
 * Dialog to configure importing of music stats
 * <p>
 * Contains a radio button group to select the import method.
 */
public final class ImportMusicStatsFragment extends PreferenceDialogFragmentCompat
{
	private RadioGroup methodGroup;

	/**
	 * Create a specific instance of the configured class
	 * @param key the key of the preference that invoked the dialog
	 * @return the fragment instance
	 */
	public static ImportMusicStatsFragment newInstance(String key)
	{
		final ImportMusicStatsFragment fragment = new ImportMusicStatsFragment();

		final Bundle b = new Bundle(1);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected final View onCreateDialogView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.import_music_stats, null);
		methodGroup = (RadioGroup) view.findViewById(R.id.music_stats_import_method);
		// ID3 is preselected, so the result is normally 0 or 1. It is -1 only if no button is
		// checked.
		methodGroup.check(R.id.import_method_id3);
		return view;
	}

	@Override
	public final void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult) {
			// Codes passed to the listener: 0 ID3, 1 Dump, -1 none.
			int importType = -1; // No selection
			if (methodGroup.getCheckedRadioButtonId() == R.id.import_method_id3) {
				importType = 0; // ID3
			} else if (methodGroup.getCheckedRadioButtonId() == R.id.import_method_dump) {
				importType = 1; // Dump
			}

			final Fragment targetFragment = getTargetFragment();
			// If no target is set, or the target does not implement ImportMusicStatsListener, the
			// choice is dropped.
			if (targetFragment instanceof ImportMusicStatsListener) {
				ImportMusicStatsListener listener = (ImportMusicStatsListener)targetFragment;
				listener.onImportMethodSelected(importType);
			}
		}
	}
}
