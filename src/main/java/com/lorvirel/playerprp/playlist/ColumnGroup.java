package com.lorvirel.playerprp.playlist;

/**
 * The table a smart playlist column belongs to: the media store's audio, the play statistics or
 * the genres. 0 means none (random order).
 */
final class ColumnGroup {
    static final int MEDIA = 1;
    static final int STATS = 2;
    static final int GENRE = 3;
}
