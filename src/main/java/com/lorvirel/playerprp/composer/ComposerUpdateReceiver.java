package com.lorvirel.playerprp.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ComposerUpdateReceiver extends BroadcastReceiver {
    final ComposerGridFragment owner;
    ComposerUpdateReceiver(ComposerGridFragment composerGridFragment) {
        owner = composerGridFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are forwarded to handler so the refresh runs on the handler's thread. An art
        // update carries the intent; an art clear needs no data.
        if ("com.lorvirel.playerprp.composerartupdate".equals(action)) {
            Message msg = owner.handler
                    .obtainMessage(15529);
            msg.obj = intent;
            owner.handler.sendMessage(msg);
        } else if ("com.lorvirel.playerprp.composerartclear".equals(action)) {
            owner.handler.sendEmptyMessage(15530);
        }
    }
}
