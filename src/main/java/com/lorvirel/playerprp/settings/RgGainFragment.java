/*
 * Dialog for an RGGainPreference that edits its gain with a seek bar from 0 to 300. The bar is
 * offset by 150 so that it covers gains from -150 to 150. Binding loads the stored gain and each
 * bar movement redraws the label in tenths. A positive close converts the position back and sends
 * it through the preference's change listener.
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
 * Fragment to create a dialog to change the replaygain gain value
 */
public final class RgGainFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
    /**
     * Gain is stored in tenths of the shown unit, so 25 is displayed as 2.5.
     */
    private int gain;
    private TextView label;
    private SeekBar seekBar;

    /**
     * Divides by 10 for display. For example, -150 shows -15.0 and 0 shows 0.0, each followed by
     * the units string.
     */
    private void updateLabel(int prog) {
        if (this.label != null) {
            this.label.setText((prog / 10.0f) + getContext().getResources().getString(R.string.rg_units));
        }
    }

    public static RgGainFragment newInstance(String preferenceName) {
        RgGainFragment fragment = new RgGainFragment();
        Bundle b = new Bundle(1);
        b.putString("key", preferenceName);
        fragment.setArguments(b);
        return fragment;
    }

    @Override // PreferenceDialogFragmentCompat
    protected final View onCreateDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.rggain, null);
    }

    @Override // PreferenceDialogFragmentCompat
    protected final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        RGGainPreference pref = (RGGainPreference) getPreference();
        this.gain = pref.getGain();
        this.seekBar = (SeekBar) view.findViewById(R.id.rg_gain_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setMax(300);
        // Shifts the gain onto the bar: a gain of 0 lands at the midpoint 150, and -150 lands at
        // 0.
        this.seekBar.setProgress(this.gain + 150);
        this.label = (TextView) view.findViewById(R.id.rg_gain_text);
        // Labels with the stored gain itself rather than the bar position, which setProgress may
        // have clamped.
        updateLabel(this.gain);
    }

    @Override // PreferenceDialogFragmentCompat
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            RGGainPreference pref = (RGGainPreference) getPreference();
            if (this.seekBar != null) {
                // Undoes the offset from binding: position 300 gives gain 150. A null bar keeps
                // the gain read from the preference.
                this.gain = this.seekBar.getProgress() - 150;
            }
            // setGain runs only when pref.callChangeListener returns true for the new value.
            if (pref.callChangeListener(Integer.valueOf(this.gain))) {
                pref.setGain(this.gain);
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (this.label != null) {
            // Applies the same offset of 150 as onDialogClosed, so the label shows the value that
            // a positive close would save.
            updateLabel(progress - 150);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
