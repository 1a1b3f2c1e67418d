/*
 * Playback listener contract that adds track-change and position updates to MediaScanListener's
 * scan events.
 */
package com.lorvirel.playerprp;

/** 
 *  Interface for playback state listeners.
 */
public interface PlaybackCallback extends MediaScanListener {
    public abstract void updateTrack(String path, long songid, String artist, 
            String album, String track, boolean remote);
    
    public abstract void updatePosition(long position);
}
