/*
 * Turns composer artwork broadcasts into messages on the fragment's handler. An update action
 * forwards the whole intent as message 15529, and a clear action sends the empty message 15530.
 * Other actions are ignored.
 */
package com.lorvirel.playerprp.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ComposerArtReceiver extends BroadcastReceiver {
    final ComposerFragment fragment;

    ComposerArtReceiver(ComposerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Calling equals on the constant also copes with a null action.
        if ("com.lorvirel.playerprp.composerartupdate".equals(action)) {
            Message msg = fragment.handler.obtainMessage(15529);
            msg.obj = intent;
            fragment.handler.sendMessage(msg);
        } else if ("com.lorvirel.playerprp.composerartclear".equals(action)) {
            fragment.handler.sendEmptyMessage(15530);
        }
    }
}
