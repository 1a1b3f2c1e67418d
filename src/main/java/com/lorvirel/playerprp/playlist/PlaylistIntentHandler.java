/*
 * Handler that expects an Intent in message.obj and passes its name and plistid extras to the
 * fragment's onPlaylistSelected; a missing plistid becomes -1.
 */
package com.lorvirel.playerprp.playlist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class PlaylistIntentHandler extends Handler {
    final PlaylistFragment fragment;

    PlaylistIntentHandler(PlaylistFragment playlistFragment) {
        fragment = playlistFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        Intent intent = (Intent)message.obj;
        String name = intent.getStringExtra("name");
        long playlistId = intent.getLongExtra("plistid", -1L);
        fragment.onPlaylistSelected(name, playlistId);
    }
}
