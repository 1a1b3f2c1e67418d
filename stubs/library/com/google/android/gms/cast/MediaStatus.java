package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's MediaStatus constants (play-services-cast, not served by the
 * registry): the receiver player's states and why it went idle.
 */
public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
}
