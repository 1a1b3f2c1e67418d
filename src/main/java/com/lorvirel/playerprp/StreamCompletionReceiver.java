/*
 * Receives the outcome of an asynchronous stream open for StreamStarter. A playback-complete
 * action shows a failure toast, and any other action starts playback and opens the playback
 * viewer; past the sticky check, the starter finishes either way.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

final class StreamCompletionReceiver extends BroadcastReceiver {
    final StreamStarter starter;

    StreamCompletionReceiver(StreamStarter starter) {
        this.starter = starter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The sticky broadcast replayed at registration is skipped so that only fresh results act.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (intent.getAction().equals("com.lorvirel.playerprp.playbackcomplete")) {
            String failText = starter.getString(R.string.fail_to_start_stream);
            Toast.makeText(starter, failText, Toast.LENGTH_SHORT).show();
        } else {
            try {
                MusicUtils.service.play();
                Intent viewer = new Intent("com.lorvirel.playerprp.PLAYBACK_VIEWER");
                starter.startActivity(viewer);
            } catch (RemoteException e) {}
        }
        starter.finish();
    }
}
