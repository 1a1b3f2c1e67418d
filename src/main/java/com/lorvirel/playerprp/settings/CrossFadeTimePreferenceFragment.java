/*
 * Lets the user choose a crossfade duration from 500 to 15000 with a seek bar and stores it in
 * CrossFadeTimePreference. The bar holds the duration minus 500: binding subtracts the offset, and
 * both the live label and the saved value add it back. The value is written only on a positive
 * close that the preference's change listener accepts.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprp.R;

/**
 * Implementation of the crossfade time dialog box
 */
public final class CrossFadeTimePreferenceFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * Result used when the dialog closes before the seek bar was bound.
	 */
	private int crossFadeTime;

	private SeekBar seekBar;
	private TextView crossFadeText;

	/**
	 * Create a specific instance of the configured class
	 * @param key the key of the preference that invoked the dialog
	 * @return the fragment instance
	 */
	public static CrossFadeTimePreferenceFragment newInstance(String key)
	{
		final CrossFadeTimePreferenceFragment
			fragment =
			new CrossFadeTimePreferenceFragment();

		final Bundle b = new Bundle(1);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Updates the crossfade time text
	 * @param crossFadeTime the crossfade time
	 */
	private void updateCrossFadeText(int crossFadeTime)
	{
		if (crossFadeText != null) {
			crossFadeText.setText(crossFadeTime + getContext().getString(R.string.crossfade_units));
		}
	}

	@Override
	protected final View onCreateDialogView(Context context)
	{
		return LayoutInflater.from(context).inflate(R.layout.crossfade_time, null);
	}

	@Override
	protected final void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		crossFadeTime = ((CrossFadeTimePreference) getPreference()).getDuration();

		seekBar = (SeekBar) view.findViewById(R.id.crossfade_time_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// 14500 plus the 500 offset gives the 15000 upper end. The maximum is set before the
		// progress so a stored 12000 (progress 11500) is not cut to the default maximum.
		seekBar.setMax(14500);
		seekBar.setProgress(crossFadeTime - 500);

		crossFadeText = (TextView) view.findViewById(R.id.crossfade_time_text);
		// Shows the stored duration directly because crossFadeText was still null when setProgress
		// triggered onProgressChanged.
		updateCrossFadeText(crossFadeTime);
	}

	@Override
	public final void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult) {
			CrossFadeTimePreference pref = (CrossFadeTimePreference) getPreference();

			// For example, progress 2500 is saved as 3000.
			crossFadeTime = seekBar != null ? seekBar.getProgress() + 500 : crossFadeTime;

			if (pref.callChangeListener(crossFadeTime)) {
				pref.setDuration(crossFadeTime);
			}
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (crossFadeText != null) {
			updateCrossFadeText(progress + 500);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
