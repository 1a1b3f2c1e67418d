/*
 * Drives volumeEffect from a slider with the same thresholds as BassBoostSliderListener. Below 10
 * it turns the effect off with a 20 ms vibration; above 10 it turns it on. The activity's
 * volumeEffect must exist before construction.
 */
package com.lorvirel.playerprp.equalizer;

import com.lorvirel.playerprp.widgets.ProgressBarListener;
import com.lorvirel.playerprp.widgets.ProgressBarWrapper;

final class VolumeBoostSliderListener
implements ProgressBarListener {
    /**
     * Cached enabled state, so setEnabled runs only when the level crosses the threshold.
     */
    private boolean boostEnabled;
    final EqualizerActivity activity;
    private int lastLevel;

    public VolumeBoostSliderListener(EqualizerActivity equalizerActivity) {
        this.activity = equalizerActivity;
        this.boostEnabled = equalizerActivity.volumeEffect.isEnabled();
        this.lastLevel = equalizerActivity.volumeEffect.getStrength();
    }

    /**
     * Unchanged levels are ignored. Level 10 itself leaves the enabled state alone, e.g. going
     * from 5 to 10 keeps the effect off.
     */
    private void applyLevel(int level) {
        if (level != this.lastLevel) {
            this.activity.volumeEffect.setStrength((short)level);
            this.lastLevel = level;
            if (level < 10 && this.boostEnabled) {
                this.boostEnabled = false;
                this.activity.volumeEffect.setEnabled(false);
                this.activity.vibrator.vibrate(20L);
            } else if (level > 10 && !this.boostEnabled) {
                this.boostEnabled = true;
                this.activity.volumeEffect.setEnabled(true);
            }
        }
    }

    @Override
    public final void onProgressChanged(ProgressBarWrapper progressBarWrapper, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored, so setProgress during setup does not change
        // the effect.
        if (fromUser) {
            this.applyLevel(progress);
        }
    }

    @Override
    public final void onStartChange(ProgressBarWrapper progressBarWrapper) {
    }

    @Override
    public final void onStopChange(ProgressBarWrapper progressBarWrapper) {
        this.applyLevel(progressBarWrapper.getProgress());
    }
}
