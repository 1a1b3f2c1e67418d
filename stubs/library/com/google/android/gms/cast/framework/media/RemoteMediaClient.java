package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Cast's RemoteMediaClient (play-services-cast-framework, not served by the
 * registry): the app's handle on the receiver's player. It keeps the player's state as a receiver
 * would report it (loaded item, playing or paused, position advancing with the clock at the set
 * rate, volume) and tells the registered callbacks of each change. Only the members the app calls.
 */
public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionTime;
    private double rate = 1.0;
    private double volume = 1.0;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Loads items[startIndex] at playPosition; it plays at once when the item autoplays. */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition,
            JSONObject customData) {
        media = items[startIndex].getMedia();
        idleReason = MediaStatus.IDLE_REASON_NONE;
        setState(items[startIndex].getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING
                : MediaStatus.PLAYER_STATE_PAUSED, playPosition);
    }

    public void play() {
        if (media != null) {
            setState(MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
        }
    }

    public void pause() {
        if (media != null) {
            setState(MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
        }
    }

    public void seek(long pos) {
        setState(playerState, pos);
    }

    public void setStreamVolume(double volume) {
        this.volume = volume;
        notifyStatus();
    }

    public void setPlaybackRate(double rate) {
        position = getApproximateStreamPosition();
        positionTime = SystemClock.elapsedRealtime();
        this.rate = rate;
        notifyStatus();
    }

    public double getStreamVolume() {
        return volume;
    }

    public MediaInfo getMediaInfo() {
        return media;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long getStreamDuration() {
        return media == null ? 0 : media.getStreamDuration();
    }

    public long getApproximateStreamPosition() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return position;
        }
        long pos = position + (long) ((SystemClock.elapsedRealtime() - positionTime) * rate);
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    private void setState(int state, long pos) {
        playerState = state;
        position = pos;
        positionTime = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }

    /** Told of the receiver player's changes. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }
}
