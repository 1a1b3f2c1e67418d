/*
 * Handler that opens a modal progress dialog on the main thread by message code: 0 shows the
 * playback-preparation dialog, 1 the queue-preparation dialog, each stored on the fragment; other
 * codes are ignored.
 */
package com.lorvirel.playerprp.playlist;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lorvirel.playerprp.R;

final class ProgressDialogHandler extends Handler {
    final PlaylistFragment fragment;

    ProgressDialogHandler(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Indeterminate and not cancelable (true, false), so the user cannot dismiss it;
                // the fragment field keeps it reachable.
                fragment.playProgressDialog = ProgressDialog.show(fragment.activity, "",
                    fragment.getString(R.string.prepare_playback), true, false);
                break;
            case 1:
                fragment.queueProgressDialog = ProgressDialog.show(fragment.activity, "",
                    fragment.getString(R.string.prepare_queue), true, false);
                break;
        }
    }
}
