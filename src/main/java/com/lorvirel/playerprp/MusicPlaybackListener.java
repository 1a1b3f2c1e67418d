package com.lorvirel.playerprp;

/**
 * Callback interface, on top of MediaScanListener, for seek requests and for track changes that
 * carry path, position, album, artist, title and art.
 */
public interface MusicPlaybackListener extends MediaScanListener {

    void seekTo(long whereto);

    void updateTrack(String path, long position, String album, String artist, String track, String albumart);

}
