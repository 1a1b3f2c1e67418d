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
 * Dialog to configure exporting of the music stats
 * <p>
 * Contains a radio button group to select the export format.
 */
public final class ExportMusicStatsFragment extends PreferenceDialogFragmentCompat
{
	private RadioGroup formatGroup;

	/**
	 * Create a specific instance of the configured class
	 * @param key the key of the preference that invoked the dialog
	 * @return the fragment instance
	 */
	public static ExportMusicStatsFragment newInstance(String key)
	{
		final ExportMusicStatsFragment fragment = new ExportMusicStatsFragment();

		final Bundle b = new Bundle(1);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected final View onCreateDialogView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.export_music_stats, null);
		formatGroup = (RadioGroup) view.findViewById(R.id.music_stats_export_format);
		// iTunes is preselected, so the result is normally 0 or 1. It is -1 only if no button is
		// checked.
		formatGroup.check(R.id.export_format_itunes);
		return view;
	}

	@Override
	public final void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult) {
			// Codes passed to the listener: 0 iTunes, 1 Songbird, -1 none.
			int exportType = -1; // No selection
			if (formatGroup.getCheckedRadioButtonId() == R.id.export_format_itunes) {
				exportType = 0; // iTunes
			} else if (formatGroup.getCheckedRadioButtonId() == R.id.export_format_songbird) {
				exportType = 1; // Songbird
			}

			final Fragment targetFragment = getTargetFragment();
			// If no target is set, or the target does not implement ExportMusicStatsListener, the
			// choice is dropped.
			if (targetFragment instanceof ExportMusicStatsListener) {
				ExportMusicStatsListener listener = (ExportMusicStatsListener)targetFragment;
				listener.onExportFormatSelected(exportType);
			}
		}
	}
}
