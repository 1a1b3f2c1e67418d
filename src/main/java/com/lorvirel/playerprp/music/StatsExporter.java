package com.lorvirel.playerprp.music;

import java.io.IOException;

/**
 * Contract for stats file writers: open the output, write one track per call and report whether it
 * was written, then close.
 */
interface StatsExporter {

    void open() throws IOException;

    boolean writeTrack(String artist, String title, String album, long lastPlayed,
            long rating, long playCount, long skipCount, String path);

    void close();

}
