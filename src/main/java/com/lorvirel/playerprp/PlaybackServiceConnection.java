/*
 * Binds the activity to the playback service. On connect it stores the interface, reads effects
 * and audio-session state, applies an autoshuffle extra and processes the launch intent. It then
 * either refreshes the control buttons, when the service has something loaded, or leaves the
 * player. On disconnect it nulls the service reference, which the other listeners check before
 * use.
 */
package com.lorvirel.playerprp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class PlaybackServiceConnection implements ServiceConnection {
    final MediaPlaybackActivity activity;

    PlaybackServiceConnection(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.playbackService = MediaPlaybackServiceStub.asInterface(binder);
        MediaPlaybackActivity.setDspPromptPending(activity);
        activity.hasEffectsPanel = MusicUtils.hasSystemEqualizer(activity);
        activity.dspPackInstalled = MusicUtils.isDspPackReady(activity);
        activity.audioSessionId = MusicUtils.getAudioSessionId();
        MediaPlaybackActivity.postPackUpdatePrompt(activity);
        Intent intent = activity.getIntent();
        // The extra is compared ignoring case, and it sets shuffle mode 2 before handleIntent
        // runs.
        if ("true".equalsIgnoreCase(intent.getStringExtra("autoshuffle"))) {
            MusicUtils.setShuffleMode(2);
        }
        MediaPlaybackActivity.handleIntent(activity);
        try {
            long audioId = activity.playbackService.getAudioId();
            // Something counts as loaded when the service reports an id other than -1, playing, or
            // a path. A RemoteException falls through to the code below.
            if (audioId != -1L || activity.playbackService.isPlaying() || activity.playbackService.getPath() != null) {
                if (audioId == -1L) {
                    // When the service is playing or has a path but reports no audio id, the
                    // rating is reset to 0.
                    activity.ratingBar.setRating(0.0F);
                }
                activity.updateRepeatButton();
                activity.updateShuffleButton();
                activity.updatePlayButton();
                return;
            }
        } catch (RemoteException e) {
        }
        // Nothing to play: fall back to the browser unless launched with data
        if (activity.getIntent().getData() == null) {
            Intent browserIntent = new Intent(Intent.ACTION_MAIN);
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setClass(activity, MusicBrowserActivity.class);
            activity.startActivity(browserIntent);
        }
        // Every path that reaches this point finishes the player, whether or not the browser was
        // started.
        activity.finish();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The other listeners test this field for null before calling the service.
        activity.playbackService = null;
    }
}
