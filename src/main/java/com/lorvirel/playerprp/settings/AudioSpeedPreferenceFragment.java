/*
 * Lets the user pick a playback speed from 0.5 to 2.0 in steps of 0.05 with a seek bar and stores
 * it in AudioSpeedPreference. Binding reads the saved speed into the bar and registers this
 * fragment as its listener. Every progress change relabels the text, and a positive close converts
 * the final position back and saves it. Bar positions are 0..150, and every conversion first
 * subtracts 50.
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
 * Implementation of the audio speed dialog box
 */
public final class AudioSpeedPreferenceFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener
{
	private float speed;

	private SeekBar seekBar;
	private TextView speedText;

	/**
	 * Rounds the shifted progress to the nearest multiple of 5. For example, bar 62 gives 12,
	 * round(2.4) = 2, so the speed is 1.0 + 2/20 = 1.10.
	 */
	private static float progressToSpeed(int progress)
	{
		return 1.0f + (Math.round(progress / 5.0f) / 20.0f);
	}

	/**
	 * Create a specific instance of the configured class
	 * @param key the key of the preference that invoked the dialog
	 * @return the fragment instance
	 */
	public static AudioSpeedPreferenceFragment newInstance(String key)
	{
		final AudioSpeedPreferenceFragment
			fragment =
			new AudioSpeedPreferenceFragment();

		final Bundle b = new Bundle(1);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Updates the speed text
	 * @param progress the current progress
	 */
	private void updateSpeedText(int progress)
	{
		if (speedText != null) {
			float value = progressToSpeed(progress);
			speedText.setText(getContext().getString(R.string.audio_speed_prefix)
				+ String.format(" %.2f", value)
				+ getContext().getString(R.string.multiplication));
		}
	}

	@Override
	protected final View onCreateDialogView(Context context)
	{
		return LayoutInflater.from(context).inflate(R.layout.audio_speed, null);
	}

	@Override
	protected final void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		// Kept so onDialogClosed has a result even without a seek bar.
		speed = ((AudioSpeedPreference) getPreference()).getSpeed();

		seekBar = (SeekBar) view.findViewById(R.id.audio_speed_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// Set before setProgress so speeds above 1.5, such as 2.0 at position 150, are not limited
		// by the default maximum.
		seekBar.setMax(150);
		// Speed 1.5 gives 100, which shifts to 50 and converts back to 1.5.
		seekBar.setProgress((int) ((speed * 100.0f) - 50));

		speedText = (TextView) view.findViewById(R.id.audio_speed_text);
		// speedText was null during the listener call made by setProgress, so the label is set
		// here once it exists.
		updateSpeedText(seekBar.getProgress() - 50);
	}

	@Override
	public final void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult) {
			AudioSpeedPreference pref = (AudioSpeedPreference) getPreference();

			speed = seekBar != null ? progressToSpeed(seekBar.getProgress() - 50) : speed;

			// A rejected change leaves the stored speed untouched.
			if (pref.callChangeListener(speed)) {
				pref.setSpeed(speed);
			}
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (speedText != null) {
			updateSpeedText(progress - 50);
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
