/*
 * When the playback service connects in browse mode, starts playing the activity's chosen playlist
 * and finishes the activity; outside browse mode, and on disconnect, nothing happens.
 */
package com.lorvirel.playerprp.playlist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;

import com.lorvirel.playerprp.MusicUtils;

final class PlaybackServiceConnection implements ServiceConnection {
    final PlaylistBrowserActivity activity;

    PlaybackServiceConnection(PlaylistBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        if (activity.browseMode) {
            // -6 plays the folder track ids; any other negative id is looked up as a smart
            // playlist by name and id; zero or positive ids are regular playlists.
            if (activity.playlistId == -6L) {
                long[] trackIds = MusicUtils.getTrackIdsForFolder(activity, activity.sortOrder);
                if (trackIds != null) {
                    MusicUtils.playAll(activity, trackIds, 0);
                }
            } else if (activity.playlistId < 0L) {
                SmartPlaylist splaylist =
                    activity.shortcutHelper.findPlaylist(activity.playlistName, (int)activity.playlistId);
                if (splaylist != null) {
                    Cursor cursor = splaylist.query(activity, activity.settings, activity.sortOrder, null);
                    MusicUtils.playAll(activity, cursor, 0);
                    // The smart playlist query may give null; a non-null cursor is closed once
                    // playAll returns.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                MusicUtils.playPlaylist(activity, activity.playlistId);
            }
            // Finished whether or not anything played, e.g. when no smart playlist matches.
            activity.finish();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
