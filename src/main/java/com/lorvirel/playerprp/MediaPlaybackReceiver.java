/*
 * Turns playback broadcasts into screen updates on one MediaPlaybackActivity. Metadata changes
 * refresh the track info, the play button and the progress. Queue changes refresh the track info
 * with true. Completion and play-state changes reschedule progress updates and redraw the play
 * button. Position changes refresh progress only when the intent carries a pos extra.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for receiving intents from mediaplaybackservice
 */
final class MediaPlaybackReceiver extends BroadcastReceiver {
    final MediaPlaybackActivity activity;

    MediaPlaybackReceiver(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            // The initial sticky broadcast is ignored.
            return;
        }

        String action = intent.getAction();
        // getAction() must not return null here, because the action is compared by calling equals
        // on it.
        if (action.equals("com.lorvirel.playerprp.metachanged")) {
            MediaPlaybackActivity.refreshTrackInfo(activity, false);
            activity.updatePlayButton();
            MediaPlaybackActivity.refreshNow(activity);
        } else if (action.equals("com.lorvirel.playerprp.shufflequeuechanged")
                || action.equals("com.lorvirel.playerprp.queuechanged")) {
            MediaPlaybackActivity.refreshTrackInfo(activity, true);
        } else if (action.equals("com.lorvirel.playerprp.playbackcomplete")) {
            activity.scheduleProgressUpdate();
            activity.updatePlayButton();
        } else if (action.equals("com.lorvirel.playerprp.playstatechanged")) {
            activity.scheduleProgressUpdate();
            activity.updatePlayButton();
        } else if (action.equals("com.lorvirel.playerprp.poschanged")) {
            // If the pos extra is missing, the default -1 is returned and nothing is refreshed. A
            // pos of 5000 calls refreshProgress and then refreshLater.
            long pos = intent.getLongExtra("pos", -1);
            if (pos != -1) {
                activity.refreshProgress();
                MediaPlaybackActivity.refreshLater(activity);
            }
        }
    }
}
