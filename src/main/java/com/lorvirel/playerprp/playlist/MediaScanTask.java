/*
 * Background task that runs MusicStatsHelper.addNewSongsToStats off the main thread, with the
 * application context and the activity's settings, returning no result.
 */
package com.lorvirel.playerprp.playlist;

import android.os.AsyncTask;

import com.lorvirel.playerprp.music.MusicStatsHelper;

final class MediaScanTask extends AsyncTask {
    final PlaylistBrowserActivity activity;

    MediaScanTask(PlaylistBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        MusicStatsHelper.addNewSongsToStats(activity.getApplicationContext(), activity.settings);
        return null;
    }
}
