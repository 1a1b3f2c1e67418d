/*
 * Turns the player's broadcasts into UI refreshes. A metadata change refreshes track info, while
 * playback completion and a play-state change both refresh the pause button. Any other action is
 * ignored.
 */
package com.lorvirel.playerprp.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlaybackStateReceiver extends BroadcastReceiver {

    final LockScreenActivity activity;

    PlaybackStateReceiver(LockScreenActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.lorvirel.playerprp.metachanged")) {
            activity.updateTrackInfo();
        } else if (action.equals("com.lorvirel.playerprp.playbackcomplete")) {
            activity.updatePauseButton();
        } else if (action.equals("com.lorvirel.playerprp.playstatechanged")) {
            activity.updatePauseButton();
        }
    }

}
