/*
 * Drives one equalizer band from a slider drag. onStartChange records the starting progress and
 * time, onProgressChanged passes user moves to applyBandLevel at most once per 500 ms, and
 * onStopChange forces a final apply, then snaps the slider to centerLevel when it ended close to
 * it. Progress is offset from activity.minLevel, so the engine receives minLevel plus progress.
 * The fields hold per-drag state, so onStartChange must run before the other callbacks of each
 * drag.
 */
package com.lorvirel.playerprp.equalizer;

import android.os.SystemClock;

import com.lorvirel.playerprp.widgets.ProgressBarListener;
import com.lorvirel.playerprp.widgets.ProgressBarWrapper;

/** Listener of slider changes */
final class BandSliderListener implements ProgressBarListener {
    private int lastLevel;
    private long lastChangeTime;
    private boolean textUpdated;
    private boolean outsideCenter;

    final EqualizerActivity activity;

    public BandSliderListener(EqualizerActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns early when the value was already applied, even with force; otherwise non-forced
     * calls within 500 ms of the last change are dropped. Example: with centerLevel 1500 and
     * levelStep 100, value 1560 is within the step, so minLevel + 1500 is sent, and the band view
     * is deselected with a 20 ms vibration if it was outside center.
     */
    private void applyBandLevel(ProgressBarWrapper seekBar, int value, boolean force) {
        if (value == this.lastLevel) {
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - this.lastChangeTime <= 500 && !force) {
            return;
        }
        this.lastChangeTime = currentTime;
        // The slider's target holds its band index as a Short.
        short band = (Short)seekBar.getTarget();
        if (Math.abs(activity.centerLevel - value) <= activity.levelStep) {
            activity.engine.setBandLevel(band, (short)(activity.minLevel + activity.centerLevel));
            if (outsideCenter) {
                if (activity.bandViews[band] != null) {
                    activity.bandViews[band].setSelected(false);
                }
                activity.vibrator.vibrate(20);
                outsideCenter = false;
            }
        } else {
            activity.engine.setBandLevel(band, (short)(activity.minLevel + value));
            if (!outsideCenter) {
                if (activity.bandViews[band] != null) {
                    activity.bandViews[band].setSelected(true);
                }
                outsideCenter = true;
            }
        }
        // The preset name label is refreshed once per drag, after the first applied change.
        if (!textUpdated) {
            activity.presetNameView.setText(activity.engine.getCurrentPresetName());
            textUpdated = true;
        }
        this.lastLevel = value;
    }

    @Override
    public final void onStartChange(ProgressBarWrapper seekBar) {
        this.lastChangeTime = SystemClock.elapsedRealtime();
        this.textUpdated = false;
        this.lastLevel = seekBar.getProgress();
        this.outsideCenter = Math.abs(activity.centerLevel - this.lastLevel) > activity.levelStep;
    }

    @Override
    public final void onProgressChanged(ProgressBarWrapper seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            applyBandLevel(seekBar, progress, false);
        }
    }

    @Override
    public final void onStopChange(ProgressBarWrapper seekBar) {
        applyBandLevel(seekBar, seekBar.getProgress(), true);
        // Snap the slider to the center level when released close to it
        if (Math.abs(activity.centerLevel - this.lastLevel) <= activity.levelStep) {
            seekBar.postProgress(activity.centerLevel);
        }
    }
}
