package com.lorvirel.playerprp;

import android.os.SystemClock;
import android.widget.SeekBar;

/**
 * Maps 0..10000 progress onto the music stream's volume range.
 */
final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    private long lastVolumeUpdateTime;
    final MediaPlaybackActivity activity;

    VolumeSeekListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            long l = SystemClock.elapsedRealtime();
            // Sends at most one volume change per 250 ms while dragging. Release applies the final
            // value.
            if (l - lastVolumeUpdateTime > 250L) {
                // Stream 3 is STREAM_MUSIC. Flags 0 show no system volume UI.
                activity.audioManager.setStreamVolume(3, (i * activity.maxVolume) / 10000, 0);
                lastVolumeUpdateTime = l;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        lastVolumeUpdateTime = 0L;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.audioManager.setStreamVolume(3, (activity.volumeSeekBar.getProgress() * activity.maxVolume) / 10000, 0);
    }
}
