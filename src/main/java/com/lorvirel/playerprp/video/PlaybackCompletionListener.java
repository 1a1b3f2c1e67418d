/*
 * Forwards the media player's end-of-playback event to the activity it was built with, by calling
 * VideoPlayerActivity.access$1900 with that activity and false.
 */
package com.lorvirel.playerprp.video;

import android.media.MediaPlayer;

/**
 * Called when media playback completes and notifies the activity.
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPlayerActivity activity;

    PlaybackCompletionListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        VideoPlayerActivity.access$1900(activity, false);
    }
}
