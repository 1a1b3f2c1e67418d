/*
 * Forwards each sound pack engine state change to the service: it holds the wake lock for 30
 * seconds, posts message 1 carrying the pause flag, then posts message 2.
 */
package com.lorvirel.playerprp;

import android.os.Message;

import com.lorvirel.playerprp.soundpack.StateListener;

final class EngineCallback implements StateListener {
    final CastAwarePlayer owner;

    EngineCallback(CastAwarePlayer cast) {
        owner = cast;
    }

    @Override
    public final void onStateChanged(boolean pause) {
        owner.service.wakeLock.acquire(30000);
        Message msg = owner.service.playerHandler.obtainMessage(1);
        msg.obj = pause;
        owner.service.playerHandler.sendMessage(msg);
        owner.service.playerHandler.sendEmptyMessage(2);
    }
}
