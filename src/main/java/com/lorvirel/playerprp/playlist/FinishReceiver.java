/*
 * Broadcast receiver that closes the playlist browser activity whenever any broadcast it is
 * registered for arrives, without reading the intent.
 */
package com.lorvirel.playerprp.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {
    final PlaylistBrowserActivity activity;

    FinishReceiver(PlaylistBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
