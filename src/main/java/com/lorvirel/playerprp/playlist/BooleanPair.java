package com.lorvirel.playerprp.playlist;

/**
 * Two nullable Boolean flags.
 */
final class BooleanPair {
	Boolean firstFlag;
	Boolean secondFlag;

	BooleanPair() {
		super();
	}
}
