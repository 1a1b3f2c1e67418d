/*
 * Click listener that opens the lyrics dialog for the current song with the activity's settings,
 * media router and display flags. It does nothing while the activity is finishing or when the song
 * details cannot be loaded.
 */
package com.lorvirel.playerprp;

import android.view.View;

final class PlayClickListener implements android.view.View.OnClickListener {
    final MediaPlaybackActivity activity;

    PlayClickListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.finishing) {
            return;
        }
        if (!activity.loadCurrentSongDetails()) {
            return;
        }
        MusicUtils.showLyricsDialog(activity, activity.playerSettings, activity.mediaRouter, activity.selectedPath, activity.trackName, activity.artistName, activity.artistId, activity.albumName, activity.albumId, activity.fullscreen, activity.keepScreenOn);
    }
}
