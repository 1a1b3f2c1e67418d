/*
 * Lets the user pick an audio pitch from 0.5 to 2.0 in steps of 0.05 with a seek bar and writes it
 * back to AudioPitchPreference. onBindDialogView reads the stored pitch, turns it into seek bar
 * progress and registers this fragment as the bar's listener. onProgressChanged refreshes the
 * label while the bar moves. onDialogClosed converts the final progress back to a pitch and saves
 * it only on a positive result. The bar runs 0 to 150, and callers subtract 50 before converting.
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
 * Implementation of the audio pitch dialog box
 */
public final class AudioPitchPreferenceFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener
{
	private float pitch;

	private SeekBar seekBar;
	private TextView pitchText;

	/**
	 * Expects progress already shifted to -50..100 and snaps it to a multiple of 5 before scaling.
	 * For example, 27 gives round(5.4) = 5, so the pitch is 1.0 + 5/20 = 1.25.
	 */
	private static float progressToPitch(int progress)
	{
		return 1.0f + (Math.round(progress / 5.0f) / 20.0f);
	}

	/**
	 * Create a specific instance of the configured class
	 * @param key the key of the preference that invoked the dialog
	 * @return the fragment instance
	 */
	public static AudioPitchPreferenceFragment newInstance(String key)
	{
		final AudioPitchPreferenceFragment
			fragment =
			new AudioPitchPreferenceFragment();

		final Bundle b = new Bundle(1);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Updates the pitch text
	 * @param progress the current progress
	 */
	private void updatePitchText(int progress)
	{
		if (pitchText != null) {
			float value = progressToPitch(progress);
			pitchText.setText(getContext().getString(R.string.audio_pitch_prefix)
				+ String.format(" %.2f", value)
				+ getContext().getString(R.string.multiplication));
		}
	}

	@Override
	protected final View onCreateDialogView(Context context)
	{
		return LayoutInflater.from(context).inflate(R.layout.audio_pitch, null);
	}

	@Override
	protected final void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		// Copied here so onDialogClosed still has a value if the seek bar is gone.
		pitch = ((AudioPitchPreference) getPreference()).getPitch();

		seekBar = (SeekBar) view.findViewById(R.id.audio_pitch_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// The maximum is set before the progress so a stored pitch above 1.5 is not cut to the
		// default maximum. 150 spans pitch 0.5 at progress 0 up to 2.0 at progress 150.
		seekBar.setMax(150);
		// The inverse of progressToPitch. Pitch 1.0 gives progress 50, which shifts to 0 and reads
		// back as 1.0. The int cast truncates.
		seekBar.setProgress((int) ((pitch * 100.0f) - 50));

		pitchText = (TextView) view.findViewById(R.id.audio_pitch_text);
		// pitchText was still null when setProgress fired onProgressChanged, so the label is
		// filled in here.
		updatePitchText(seekBar.getProgress() - 50);
	}

	@Override
	public final void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult) {
			AudioPitchPreference pref = (AudioPitchPreference) getPreference();

			// Falls back to the bound pitch when the seek bar was never created.
			pitch = seekBar != null ? progressToPitch(seekBar.getProgress() - 50) : pitch;

			// The pitch is stored only if the preference's change listener accepts it.
			if (pref.callChangeListener(pitch)) {
				pref.setPitch(pitch);
			}
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (pitchText != null) {
			updatePitchText(progress - 50);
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
