/*
 * Immutable queue message for ArtworkPreloader: a type code and its payload.
 */
package com.lorvirel.playerprp.album;

final class WorkItem {
    public final int type;
    public final Object payload;

    public WorkItem(int type, Object payload) {
    	this.type = type;
    	this.payload = payload;
    }
}
