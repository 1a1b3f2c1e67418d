/*
 * Sets the engine's preamp level from a slider drag, pulling any value within 30 of 500 to exactly
 * 500 and vibrating once on entering that range. During the drag, moves are applied at most once
 * every 500 ms and only when they differ from the last applied level. onStopChange applies the
 * final progress without the time limit. onStartChange resets the per-drag state and must run
 * first.
 */
package com.lorvirel.playerprp.equalizer;

import android.os.SystemClock;

import com.lorvirel.playerprp.widgets.ProgressBarListener;
import com.lorvirel.playerprp.widgets.ProgressBarWrapper;

final class CenterSnapSliderListener implements ProgressBarListener {
    private long lastChangeTime;
    private int lastLevel;
    private boolean textUpdated;
    private boolean atCenter;

    final EqualizerActivity activity;

    public CenterSnapSliderListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartChange(ProgressBarWrapper seekBar) {
        this.lastChangeTime = SystemClock.elapsedRealtime();
        this.lastLevel = seekBar.getProgress();
        this.textUpdated = false;
        // atCenter starts true if the drag begins inside the range, so no vibration fires until
        // the slider leaves the range and re-enters it.
        this.atCenter = Math.abs(500 - this.lastLevel) <= 30;
    }

    @Override
    public void onProgressChanged(ProgressBarWrapper seekBar, int progress, boolean fromUser) {
        if (fromUser && progress != lastLevel) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - this.lastChangeTime > 500) {
                this.lastChangeTime = currentTime;
                // Example: progress 520 is within 30 of 500, so 500 is sent; progress 531 is sent
                // as 531.
                if (Math.abs(500 - progress) <= 30) {
                    activity.engine.setPreampLevel((short) 500);
                    if (!atCenter) {
                        activity.vibrator.vibrate(20);
                        atCenter = true;
                    }
                } else {
                    activity.engine.setPreampLevel((short) progress);
                    atCenter = false;
                }
                lastLevel = progress;
                if (!textUpdated) {
                    this.activity.presetNameView.setText(this.activity.engine.getCurrentPresetName());
                    this.textUpdated = true;
                }
            }
        }
    }

    @Override
    public void onStopChange(ProgressBarWrapper seekBar) {
        int newLevel = seekBar.getProgress();
        if (newLevel != this.lastLevel) {
            if (Math.abs(500 - newLevel) <= 30) {
                this.activity.engine.setPreampLevel((short) 500);
                if (!atCenter) {
                    this.activity.vibrator.vibrate(20);
                    atCenter = true;
                }
            } else {
                this.activity.engine.setPreampLevel((short) newLevel);
                atCenter = false;
            }
            // Unlike onProgressChanged, this refreshes the label on every release that changed the
            // level.
            this.activity.presetNameView.setText(this.activity.engine.getCurrentPresetName());
        }
    }
}
