package com.lorvirel.playerprp.video;

/**
 * Shows the media controls overlay of the video player.
 */
final class ControlsShower implements Runnable {
    /**
     * The activity is kept so this Runnable can show its media controller when it runs.
     */
    final VideoPlayerActivity activity;

    ControlsShower(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.mediaController.show();
    }
}
