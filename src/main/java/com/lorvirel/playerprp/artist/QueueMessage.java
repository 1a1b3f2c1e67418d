/*
 * Message read by ArtworkPrefetcher's worker: 0 carries the id and name arrays, 1 carries an
 * Integer center, and 2 stops the worker.
 */
package com.lorvirel.playerprp.artist;

final class QueueMessage {
	final int what;
	final Object payload;
	final Object extra;

	QueueMessage(final int what, final Object payload) {
		this.what = what;
		this.payload = payload;
		this.extra = null;
	}

	/**
	 * Calls whose first argument is an int pick the other constructor; this one always makes a
	 * what-0 message.
	 */
	QueueMessage(final Object payload, final Object extra) {
		this.what = 0;
		this.payload = payload;
		this.extra = extra;
	}
}
