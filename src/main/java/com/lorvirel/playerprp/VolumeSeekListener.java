/*
 * Seek bar listener that sets the music stream volume from a 0 to 10000 progress scale. While
 * dragging it throttles updates to one per 250 ms, and it always applies the final value on
 * release.
 */
package com.lorvirel.playerprp;

import android.media.AudioManager;
import android.os.SystemClock;
import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    private long lastVolumeUpdateTime;
    final MediaPlaybackActivity activity;

    VolumeSeekListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long now = SystemClock.elapsedRealtime();
            // At most one volume change every 250 ms while dragging. Changes that do not come from
            // the user are ignored.
            if (now - lastVolumeUpdateTime > 250L) {
                // Flags 0 show no system volume UI.
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (progress * activity.maxVolume) / 10000, 0);
                lastVolumeUpdateTime = now;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Resetting the timestamp lets the first move of a drag apply at once.
        lastVolumeUpdateTime = 0L;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Release always applies the final position, read from the activity's volumeSeekBar, even
        // if the throttle skipped the last moves.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (activity.volumeSeekBar.getProgress() * activity.maxVolume) / 10000, 0);
    }
}
