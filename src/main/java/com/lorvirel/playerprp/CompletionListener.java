/*
 * Marks the owning player finished when a MediaPlayer reaches its end, pins position to the known
 * track length, holds the service wake lock briefly, and posts handler message 1 (only while
 * initialized) and then message 2.
 */
package com.lorvirel.playerprp;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final CastAwarePlayer owner;

    CompletionListener(CastAwarePlayer cast) {
        owner = cast;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        owner.completed = true;
        // The length is zero after an async open until it is prepared; position then keeps its
        // last value.
        if (owner.service.trackDuration > 0) {
            owner.position = owner.service.trackDuration;
        }
        // Temporary wake lock with a 30 second timeout
        owner.service.wakeLock.acquire(30000);
        if (owner.initialized) {
            owner.service.playerHandler.sendEmptyMessage(1);
        }
        owner.service.playerHandler.sendEmptyMessage(2);
    }
}
