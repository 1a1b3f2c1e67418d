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
        // Broadcasts are forwarded to handler2 so the refresh runs on the handler's thread. An art
        // update carries the intent; an art clear needs no data.
        if ("com.lorvirel.playerprp.composerartupdate".equals(action)) {
            Message msg = owner.handler2
                    .obtainMessage(15529);
            msg.obj = intent;
            owner.handler2.sendMessage(msg);
        } else if ("com.lorvirel.playerprp.composerartclear".equals(action)) {
            owner.handler2.sendEmptyMessage(15530);
        }
    }
}
