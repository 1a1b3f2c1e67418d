/*
 * Receives two art broadcasts for the genre list and forwards them to the fragment's handler, so
 * the work runs on that handler's thread and not inside onReceive.
 */
package com.lorvirel.playerprp.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ArtUpdateReceiver extends BroadcastReceiver {
    final GenreListFragment genreFragment;

    ArtUpdateReceiver(GenreListFragment fragment) {
        genreFragment = fragment;
    }

    @Override
    public final void onReceive(Context c, Intent i) {
        String action = i.getAction();
        if ("com.lorvirel.playerprp.genreartupdate".equals(action)) {
            Message msg = genreFragment.handler.obtainMessage(16426);
            // The whole broadcast Intent travels as msg.obj, and the handler reads "genre" and
            // "genreid" from it.
            msg.obj = i;
            genreFragment.handler.sendMessage(msg);
            return;
        }
        if ("com.lorvirel.playerprp.genreartclear".equals(action)) {
            // The clear action sends code 16429 without the Intent, so no genre name or id is
            // passed on.
            genreFragment.handler.sendEmptyMessage(16429);
            return;
        }
    }
}
