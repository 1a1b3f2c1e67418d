/*
 * Message passed to ArtPreloader's worker: type 0 carries a long[] of ids, type 1 an Integer
 * position and type 2, stop, a null payload.
 */
package com.lorvirel.playerprp.album;

final class QueueMessage {
    public final int type;
    public final Object payload;

    public QueueMessage(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
