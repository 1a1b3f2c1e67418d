/*
 * Dialog that edits the shake sensitivity with a seek bar from 0 to 15, showing values offset by 5
 * so that the range runs from 5 to 20. onCreate loads the starting sensitivity from
 * PlayerProSettings, or from saved state after recreation, and binding places it on the bar. A
 * positive close saves the new value to settings, flushes it, and then passes it to the playback
 * service when one is bound.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.R;

/**
 * Fragment to create a dialog to change the Shake Sensitivity value
 */
public final class ShakeSensitivityFragment extends PreferenceDialogFragmentCompat implements SeekBar.OnSeekBarChangeListener {
    private TextView label;
    /**
     * Set in onCreate, which runs before the dialog view is bound or closed, so later callbacks
     * can rely on it.
     */
    private PlayerProSettings prefs;
    /**
     * Holds the sensitivity the dialog opened with. Bar movements do not change it, and it is what
     * survives recreation.
     */
    private int sensitivity;
    private SeekBar seekBar;

    private void updateLabel(int strength) {
        if (this.label != null) {
            this.label.setText(getContext().getString(R.string.shake_current_sensitivity) + strength);
        }
    }

    public static ShakeSensitivityFragment newInstance(String preferenceName) {
        ShakeSensitivityFragment fragment = new ShakeSensitivityFragment();
        Bundle b = new Bundle(1);
        b.putString("key", preferenceName);
        fragment.setArguments(b);
        return fragment;
    }

    @Override // PreferenceDialogFragmentCompat
    protected final View onCreateDialogView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.shake_sensitivity, null);
    }

    @Override // PreferenceDialogFragmentCompat
    protected final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        this.seekBar = (SeekBar) view.findViewById(R.id.shake_sensitivity_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.seekBar.setMax(15);
        // Sensitivity 5 maps to position 0 and 20 maps to position 15. Values outside that range
        // are clamped by the bar.
        this.seekBar.setProgress(this.sensitivity - 5);
        this.label = (TextView) view.findViewById(R.id.cache_sensitivity_text);
        // Shows the starting sensitivity directly. The progress callback was skipped because the
        // label was still null during setProgress.
        updateLabel(this.sensitivity);
    }

    @Override // PreferenceDialogFragmentCompat
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Reverses the offset from binding: position 0 saves 5 and position 15 saves 20.
            int newSensitivity = this.seekBar.getProgress() + 5;
            this.prefs.setShakeSensitivity(newSensitivity);
            // Settings are written and flushed before the service call, so the value is stored
            // even if the service is missing or the call throws.
            this.prefs.flush();
            IPlaybackService service = MusicUtils.service;
            if (service != null) {
                try {
                    service.setShakeSensitivity(newSensitivity);
                } catch (Exception e) {
                    Log.e("ShakeSensitivityPreferenceDialogFragmentCompat", "Failed to setShakeSensitivity: ", e);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PlayerProSettings.forContext(getContext());
        // A fresh dialog reads the stored setting. A recreated one restores the value from
        // onSaveInstanceState, so the opening value stays the same.
        if (savedInstanceState == null) {
            this.sensitivity = this.prefs.getShakeSensitivity();
        } else {
            this.sensitivity = savedInstanceState.getInt("initialsensitivity");
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (this.label != null) {
            // Adds the same offset of 5 that onDialogClosed uses, so the label shows the value
            // that would be saved.
            updateLabel(progress + 5);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the opening sensitivity under "initialsensitivity". The bar's position is not
        // written here.
        outState.putInt("initialsensitivity", this.sensitivity);
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
