package com.lorvirel.playerprp.utils;

/**
 * MusicProvider keeps one static instance, shared by all providers.
 */
final class ChildrenCache extends android.support.v4.g.i {
    ChildrenCache() {
        super(3);
    }

    // Every cached list counts as one entry
    @Override
    protected final int c(Object value) {
        return 1;
    }
}
