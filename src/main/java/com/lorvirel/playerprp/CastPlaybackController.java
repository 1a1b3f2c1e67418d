package com.lorvirel.playerprp;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONObject;

/**
 * Drives the receiver's player for CastAwarePlayer while casting, and tells the service when the
 * receiver has played the item to its end (message 1, as CompletionListener does for MediaPlayer).
 * Commands: 1 load (items, start index, repeat mode, position, custom data), 2 play, 3 pause,
 * 4 seek (ms), 5 volume, 6 playback rate. Values: 7 duration, 8 position (Long, ms).
 */
final class CastPlaybackController extends RemoteMediaClient.Callback {
    final CastAwarePlayer owner;

    CastPlaybackController(CastAwarePlayer cast) {
        owner = cast;
    }

    final void sendCommand(int command, Object[] args) {
        RemoteMediaClient client = owner.remoteMediaClient;
        switch (command) {
        case 1:
            client.queueLoad((MediaQueueItem[]) args[0], (Integer) args[1], (Integer) args[2],
                    (Long) args[3], (JSONObject) args[4]);
            break;
        case 2:
            client.play();
            break;
        case 3:
            client.pause();
            break;
        case 4:
            client.seek((Long) args[0]);
            break;
        case 5:
            client.setStreamVolume((Float) args[0]);
            break;
        case 6:
            client.setPlaybackRate((Float) args[0]);
            break;
        }
    }

    final Object queryValue(int what) {
        RemoteMediaClient client = owner.remoteMediaClient;
        return what == 7 ? client.getStreamDuration() : client.getApproximateStreamPosition();
    }

    /** Drops a track end not yet handled, once the player leaves the receiver. */
    final void clearPending() {
        owner.service.playerHandler.removeMessages(1);
    }

    @Override
    public void onStatusUpdated() {
        RemoteMediaClient client = owner.remoteMediaClient;
        if (owner.completed) {
            return;
        }
        owner.position = client.getApproximateStreamPosition();
        if (client.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE
                && client.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
            owner.completed = true;
            owner.service.wakeLock.acquire(30000);
            owner.service.playerHandler.sendEmptyMessage(1);
            owner.service.playerHandler.sendEmptyMessage(2);
        }
    }
}
