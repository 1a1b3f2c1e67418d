/*
 * Seek bar listener that maps drag positions to service seeks and updates the elapsed and duration
 * labels. While the user drags, seeks are throttled to one per 250 ms. Touch start and stop set
 * and clear the shared seekInProgress, lastProgress, lastScanTime and pendingSeekPosition fields.
 * The final position is always applied on release.
 */
package com.lorvirel.playerprp;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MediaPlaybackActivity activity;

    ProgressSeekListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    // Progress runs from 0 to 1000 over the track duration
    private void seekToProgress(int progress) {
        long l = progress;
        // A progress equal to the last one applied is skipped, so repeated callbacks at the same
        // position do not re-seek.
        if (l != activity.lastProgress) {
            // For example, progress 250 on a track of 200000 gives 250 * 200000 / 1000 = 50000,
            // shown as 50 once divided by 1000.
            activity.pendingSeekPosition = (l * activity.trackDuration) / 1000L;
            try {
                activity.playbackService.seek(activity.pendingSeekPosition);
            } catch (RemoteException e) {
            }
            activity.elapsedText.setText(MusicUtils.formatDuration(activity, activity.pendingSeekPosition / 1000L));
            long time;
            if (!activity.showRemaining) {
                time = activity.trackDuration;
            } else {
                // The remaining time is clamped at 0, so a seek past the stored duration never
                // shows a negative value.
                activity.remainingTime = activity.trackDuration - activity.pendingSeekPosition;
                if (activity.remainingTime < 0L) {
                    activity.remainingTime = 0L;
                }
                time = activity.remainingTime;
            }
            activity.durationText.setText(MusicUtils.formatDuration(activity, time / 1000L));
            activity.lastProgress = l;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.playbackService != null)
        {
            long now = SystemClock.elapsedRealtime();
            // While dragging, a seek happens at most every 250 ms. Changes made outside a drag are
            // applied every time.
            if (now - activity.lastScanTime > 250L || !activity.seekInProgress)
            {
                activity.lastScanTime = now;
                seekToProgress(progress);
                if (!activity.seekInProgress)
                {
                    // Outside a drag, the normal progress display is refreshed, and the pending
                    // position is cleared because no release will follow to clear it.
                    activity.refreshProgress();
                    activity.pendingSeekPosition = -1L;
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.showRemaining = activity.playerSettings.isPlayerDisplayRemaining();
        // Resetting both fields lets the first move of a new drag seek at once, even to the
        // position last used.
        activity.lastScanTime = 0L;
        activity.seekInProgress = true;
        activity.lastProgress = -1L;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.playbackService != null) {
            // Seeking on release applies the final position even if the throttle skipped the last
            // moves.
            seekToProgress(seekBar.getProgress());
        }
        activity.pendingSeekPosition = -1L;
        activity.seekInProgress = false;
    }
}
