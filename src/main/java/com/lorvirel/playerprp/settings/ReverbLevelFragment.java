/*
 * Dialog for a ReverbEffectPreference that edits the reverb level with a seek bar from 0 to 1000.
 * Binding reads the preference's preset into the bar. Each bar movement redraws a label that turns
 * the position into a multiplier. A positive close writes the final position back through the
 * preference's change listener.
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
 * Fragment to create a dialog to change the reverb mix
 */
public final class ReverbLevelFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
    /**
     * Stays null until onBindDialogView finds the view, and updateLabel checks for that before
     * writing.
     */
    private TextView label;
    /**
     * Holds the raw bar position from 0 to 1000, not the multiplier that the label shows.
     */
    private int level;
    private SeekBar seekBar;

    /**
     * Builds the label from a prefix, the multiplier to two decimals and a suffix string. For
     * example, bar position 1000 shows 1.00.
     */
    private void updateLabel(int prog) {
        if (this.label != null) {
            this.label.setText(getContext().getString(R.string.reverb_level_prefix) + String.format(" %.2f", toMultiplier(prog)) + getContext().getString(R.string.multiplication));
        }
    }

    /**
     * "key" is the argument that PreferenceDialogFragmentCompat reads to find its preference, so
     * getPreference works in the dialog callbacks.
     */
    public static ReverbLevelFragment newInstance(String preferenceName) {
        ReverbLevelFragment fragment = new ReverbLevelFragment();
        Bundle b = new Bundle(1);
        b.putString("key", preferenceName);
        fragment.setArguments(b);
        return fragment;
    }

    @Override // PreferenceDialogFragmentCompat
    protected final View onCreateDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.reverb_level, null);
    }

    @Override // PreferenceDialogFragmentCompat
    protected final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        ReverbEffectPreference pref = (ReverbEffectPreference) getPreference();
        this.level = pref.getPreset();
        this.seekBar = (SeekBar) view.findViewById(R.id.reverb_level_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setMax(1000);
        // The label is still null during this call, so the progress callback skips it. The next
        // lines set the label and fill it from the bar's clamped progress.
        this.seekBar.setProgress(this.level);
        this.label = (TextView) view.findViewById(R.id.reverb_level_text);
        updateLabel(this.seekBar.getProgress());
    }

    @Override // PreferenceDialogFragmentCompat
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            ReverbEffectPreference pref = (ReverbEffectPreference) getPreference();
            if (this.seekBar != null) {
                // A null bar means the view was never bound, and then the level read from the
                // preference is kept.
                this.level = this.seekBar.getProgress();
            }
            // setPreset runs only when pref.callChangeListener returns true for the new value.
            if (pref.callChangeListener(Integer.valueOf(this.level))) {
                pref.setPreset(this.level);
            }
        }
    }

    /**
     * Position 0 is forced to 0.0. Otherwise the formula gives 10^((prog-1000)*72/20/1000): 1000
     * gives 1.0, 500 gives 10^-1.8 ≈ 0.016, and 1 gives about 10^-3.6.
     */
    private static float toMultiplier(int prog) {
        if (prog == 0) {
            return 0.0f;
        }
        return (float) Math.pow(10.0d, ((prog - 1000) * 72.0d) / 20.0d / 1000.0d);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Skips updates that fire before the label is bound, such as the one set off by
        // setProgress in onBindDialogView.
        if (this.label != null) {
            updateLabel(progress);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
