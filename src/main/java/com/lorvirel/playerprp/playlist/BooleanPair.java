package com.lorvirel.playerprp.playlist;

/**
 * Two nullable Boolean flags. The only constructor is private.
 */
final class BooleanPair {
	Boolean firstFlag;
	Boolean secondFlag;

	private BooleanPair() {
		super();
	}
}
