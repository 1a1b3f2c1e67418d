/*
 * Passes each broadcast it receives to the fragment's AlbumHandler as a CONNECTED message, with
 * the broadcast Intent as its payload.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class AlbumIdReceiver extends BroadcastReceiver {

    final FolderListFragment browser;

    AlbumIdReceiver(FolderListFragment browser) {
        this.browser = browser;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Posting through the handler moves the work off onReceive and onto the thread of the
        // handler's looper.
        Message msg = browser.handler.obtainMessage(AlbumHandler.CONNECTED);
        msg.obj = intent;
        browser.handler.sendMessage(msg);

    }
}
