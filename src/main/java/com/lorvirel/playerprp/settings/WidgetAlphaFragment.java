/*
 * Dialog for a WidgetBackgroundAlphaPreference that edits the widget's background alpha with a
 * seek bar from 0 to 255. Binding loads the stored alpha into the bar and label, and each movement
 * redraws the label with the raw value. A positive close reads the position back and stores it
 * only if the preference's change listener accepts it.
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
 * Fragment to create a dialog to change the widget alpha value
 */
public final class WidgetAlphaFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the stored alpha until the dialog closes, then the value chosen on the bar. The bar
     * position and alpha are the same number because the offset is 0.
     */
    private int alpha;
    private TextView label;
    private SeekBar seekBar;

    /**
     * Appends the raw alpha to the prefix string. For example, 128 is shown as the prefix followed
     * by 128.
     */
    private void updateLabel(int prog) {
        if (this.label != null) {
            this.label.setText(getString(R.string.lockscreen_widget_bg_transparency_current) + prog);
        }
    }

    public static WidgetAlphaFragment newInstance(String preferenceName) {
        WidgetAlphaFragment fragment = new WidgetAlphaFragment();
        Bundle b = new Bundle(1);
        b.putString("key", preferenceName);
        fragment.setArguments(b);
        return fragment;
    }

    @Override // PreferenceDialogFragmentCompat
    protected final View onCreateDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.widget_bg_alpha, null);
    }

    @Override // PreferenceDialogFragmentCompat
    protected final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        WidgetBackgroundAlphaPreference pref = (WidgetBackgroundAlphaPreference) getPreference();
        this.alpha = pref.getAlpha();
        this.seekBar = (SeekBar) view.findViewById(R.id.widget_bg_alpha_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this);
        // A maximum of 255 matches the 0–255 range of a color alpha channel.
        this.seekBar.setMax(255);
        this.seekBar.setProgress(this.alpha + 0);
        this.label = (TextView) view.findViewById(R.id.widget_bg_alpha_text);
        // Labels with the stored alpha rather than the bar position, since the label was null
        // during setProgress.
        updateLabel(this.alpha);
    }

    @Override // PreferenceDialogFragmentCompat
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            WidgetBackgroundAlphaPreference pref = (WidgetBackgroundAlphaPreference) getPreference();
            if (this.seekBar != null) {
                // A null bar means the view was never bound, and then the alpha read from the
                // preference is kept.
                this.alpha = this.seekBar.getProgress() + 0;
            }
            // setAlpha runs only when pref.callChangeListener returns true for the new value.
            if (pref.callChangeListener(Integer.valueOf(this.alpha))) {
                pref.setAlpha(this.alpha);
            }
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (this.label != null) {
            updateLabel(progress + 0);
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
