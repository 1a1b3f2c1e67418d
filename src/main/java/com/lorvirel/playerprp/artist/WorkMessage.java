/*
 * Immutable message for the ArtworkPreloader queue: what 0 carries the id array in payload and the
 * name array in extra, 1 carries an Integer anchor position, and 2 asks the worker to stop.
 */
package com.lorvirel.playerprp.artist;

final class WorkMessage {
    public final int what;
    public final Object payload;
    public final Object extra;

    public WorkMessage(int what, Object payload) {
        this.what = what;
        this.payload = payload;
        this.extra = null;
    }

    /**
     * Always builds a what-0 data message; calls passing an int first use the other constructor.
     */
    public WorkMessage(Object payload, Object extra) {
        this.what = 0;
        this.payload = payload;
        this.extra = extra;
    }
}
