/*
 * Stores the track length once an asynchronous prepare ends, keeping the old value if the reported
 * length is not positive, then notifies the service that the open completed.
 */
package com.lorvirel.playerprp;

import android.media.MediaPlayer;

/**
 * Runs when an asynchronous open from setDataSourceAsync finishes.
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final CastAwarePlayer owner;

    PreparedListener(CastAwarePlayer cast) {
        owner = cast;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The length is read through the service's player, not through mp.
        long duration = owner.service.player.getDuration();
        if (duration > 0) {
            owner.service.trackDuration = duration;
        }

        owner.service.notifyChange("com.lorvirel.playerprp.asyncopencomplete");
    }
}
