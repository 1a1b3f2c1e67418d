/*
 * A message for the artwork preloader's queue: type 0 carries id and name arrays, type 1 carries a
 * centre position, and type 2 means stop.
 */
package com.lorvirel.playerprp.composer;

final class QueueItem {
    final int type;
    final Object names;
    final Object value;

    QueueItem(int type, Object value) {
        this.type = type;
        this.value = value;
        names = null;
    }

    /**
     * This constructor always makes a type 0 data item.
     */
    QueueItem(Object value, Object names) {
        type = 0;
        this.value = value;
        this.names = names;
    }
}
