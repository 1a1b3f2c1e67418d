package com.lorvirel.playerprp.playlist;

public final class PlaylistMemberCache {

    /**
     * Ids are boxed to Long so that put and get use the same key type.
     */
    public static void put(long playlistId, long[] memberIds) {
        cache.a(Long.valueOf(playlistId), memberIds);
    }

    public static long[] get(long playlistId) {
        return (long[])cache.a(Long.valueOf(playlistId));
    }

    private static final android.support.v4.g.i cache;
    private static boolean initialized;

    static {
        cache = new android.support.v4.g.i(100);
        initialized = false;
    }
}
