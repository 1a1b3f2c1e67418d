package com.lorvirel.playerprp.utils;

/**
 * MusicProvider keeps one static instance, shared by all providers.
 */
final class ChildrenCache extends android.support.v4.util.LruCache {
    ChildrenCache() {
        super(3);
    }

    // Every cached list counts as one entry
    @Override
    protected final int sizeOf(Object key, Object value) {
        return 1;
    }
}
