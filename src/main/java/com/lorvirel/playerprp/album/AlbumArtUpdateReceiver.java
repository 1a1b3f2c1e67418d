/*
 * Turns two artwork broadcasts into messages on the grid fragment's handler, so the work runs on
 * that handler's thread rather than inside onReceive. An update passes the whole intent as message
 * 15529, and a clear sends the empty message 15530. Other actions are ignored.
 */
package com.lorvirel.playerprp.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class AlbumArtUpdateReceiver extends BroadcastReceiver {
    
    final AlbumGridFragment activity;
    
    AlbumArtUpdateReceiver(AlbumGridFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorvirel.playerprp.albumartupdate".equals(action)) {
            Message message = activity.handler.obtainMessage(15529);
            message.obj = intent;
            activity.handler.sendMessage(message);
        } else if ("com.lorvirel.playerprp.albumartclear".equals(action)) {
            activity.handler.sendEmptyMessage(15530);
        }
    }
    
}
