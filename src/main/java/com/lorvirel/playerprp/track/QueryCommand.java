package com.lorvirel.playerprp.track;

/**
 * Command for ArtworkPrefetcher's queue: code 0 loads items (ids, mime types, names), 1 moves the
 * position (an Integer), 2 stops.
 */
final class QueryCommand {
    final int code;
    final Object arg1;
    final Object arg2;
    final Object arg3;

    QueryCommand(int code, Object arg1, Object arg2, Object arg3) {
        this.code = code;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
}
