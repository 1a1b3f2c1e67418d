package com.lorvirel.playerprp;

import android.media.MediaPlayer;

/**
 * A local player failed: the error code is kept for getErrorCode, and the service's handler
 * shows the failure and moves on (message 12).
 */
final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    final CastAwarePlayer owner;

    PlaybackErrorListener(CastAwarePlayer cast) {
        owner = cast;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        owner.initialized = false;
        owner.service.errorCode = what;
        owner.service.playerHandler.sendEmptyMessage(12);
        return true;
    }
}
