/*
 * Process-wide LRU cache of member id arrays keyed by playlist id, holding at most 100 entries;
 * get returns null for an absent or evicted playlist.
 */
package com.lorvirel.playerprp.playlist;

public final class PlaylistMemberCache {

    public static void put(long playlistId, long[] memberIds) {
        cache.put(Long.valueOf(playlistId), memberIds);
    }

    public static long[] get(long playlistId) {
        return (long[])cache.get(Long.valueOf(playlistId));
    }

    private static final android.support.v4.util.LruCache cache;
    private static boolean initialized;

    static {
        cache = new android.support.v4.util.LruCache(100);
        initialized = false;
    }
}
